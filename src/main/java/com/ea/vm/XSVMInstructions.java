/*
 * Opcode byte values for the script VM, one constant per instruction.
 */
package com.ea.vm;

public interface XSVMInstructions {

    /**
     * Opcodes run from 1 to 49 with no gaps and no value reused, so no instruction uses 0 and
     * every value fits in a signed byte.
     */
    byte PUSH8 = 1;
    byte PUSH16 = 2;
    byte PUSH32 = 3;
    byte PUSHL = 4;
    byte POPL = 5;
    byte PUSHG = 6;
    byte POPG = 7;
    byte POP = 8;
    byte ADD = 9;
    byte SUB = 10;
    byte MUL = 11;
    byte DIV = 12;
    byte MOD = 13;
    byte JZ = 14;
    byte JNZ = 15;
    byte JMP = 16;
    
    /**
     * The comparison opcodes take the contiguous range 17 to 22.
     */
    byte CMPG = 17;
    byte CMPGE = 18;
    byte CMPL = 19;
    byte CMPLE = 20;
    byte CMPE = 21;
    byte CMPNE = 22;
    byte RUN = 23;
    byte START = 24;
    byte CUINVOKE = 25;
    byte UINVOKE = 26;
    byte PAUSE = 27;
    byte RET = 28;
    byte NOP = 29;
    byte WAIT = 30;
    byte UGET = 31;
    byte USET = 32;
    byte PRINT = 33;
    byte PRINTST = 34;
    byte BAND = 35;
    byte BOR = 36;
    byte BNOT = 37;
    byte BXOR = 38;
    byte XOR = 39;
    byte NOT = 40;
    byte SHL = 41;
    byte SHR = 42;
    byte SUSPEND = 43;
    byte SLEEP = 44;
    byte SLEEPF = 45;
    byte SWITCH = 46;
    byte RESUME = 47;
    byte KILL = 48;
    byte GETCSSID = 49;    

}

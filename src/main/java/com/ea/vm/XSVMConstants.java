/*
 * Numeric constants for the script VM: return codes, limits of 64 scripts, instances and stacks,
 * and fixed slot offsets within script and stack records.
 */
package com.ea.vm;

public interface XSVMConstants {

    int RET_CODE_OK = 1;
    int RET_CODE_NOK = 0;
    int RET_CODE_INT_NOK = -1;

    int BYTES_PER_INT = 4;

    // script manager
    int SM_MAX_SCRIPTS = 64;
    int SM_MAX_INSTANCES = 64;

    int SM_SID1 = 0;
    int SM_SID2 = 1;
    int SM_STACK_SIZE1 = 2;
    int SM_STACK_SIZE2 = 3;
    int SM_NUMBER_OF_PARAMS = 4;
    int SM_NUMBER_OF_LOCALS = 5;
    /**
     * Offsets 0 through 5 hold the header fields, so script content starts at offset 6.
     */
    int SM_SCRIPT_BEGIN = 6;

    // stack manager
    int STM_MAX_STACKS = 64;


    int STM_IP = 0;
    int STM_SID = 1;
    int STM_NUMBER_PARAMS = 2;
    int STM_NUMBER_LOCALS = 3;
    int STM_SPID = 4;
    int STM_SPPID = 5;
    int STM_FLAGS = 6;
    int STM_TIME1 = 7;
    int STM_TIME2 = 8;
    int STM_SP = 9;
    
    /**
     * Equals the ten header slots STM_IP (0) through STM_SP (9); a new slot means raising this
     * value too.
     */
    int STM_STACK_OVERHEAD = 10;

    interface Instance {

        int FLAG_SUSPENDED = 0;
        int FLAG_SUSPENDED_TIME = 1;
        int FLAG_SUSPENDED_FRAMES = 2;
        int FLAG_TOBE_DELETED = 3;
    }
    
    
    byte VM_FLAG_STEP_EXECUTION = 0;
    byte VM_FLAG_VM_IN_CYCLE = 1;
    byte VM_FLAG_INSTANCE_DELETED = 2;

    byte VM_MAX_UFCALL_PARAMS = 16;

}

package com.ea.vm;

import com.ea.sdk.SDKInputStream;

public class XScriptVirtualMachine implements XSVMConstants, XSVMInstructions
{
	/** The array with scripts loaded in memory.*/
	private static byte [][] scripts;
	/** The list with the loaded scripts sorted by script id. */	
	private int [] scriptsList;
	/** The number of scripts currently loaded in memory.*/
	private int scriptsNum;
	/**
	 * The stack of instance frames. Frame header: 0 IP, 1 script id, 2 local vars count,
	 * 3 param vars count, 4 PID, 5 caller PID, 6 flags, 7-8 sleep data, 9 operand stack pointer.
	 */
	private int [][] stack;
	/** Stack pointer. Points to the current top of the stack array. */
	private int stackPointer;
	/** Frame index in the stack for each running instance.*/
	private int [] instances;
	/** The current allocated memory size for the module.*/
    private long memUsed;
    /** Number of current running instances.*/
	private int nInst;
	/** The PID generated for the last instance.*/
	private int maxPid;
	/** Current VM flags state. */
	private int vmFlags;
	/** Array containing the global variables for all scripts. */
	public int [] gVars;
	/** Flag indicating if tracing debug info should be done. */
	private static final boolean TRACE_MODE = false;
		

	/* Fields for helping instruction processing*/
	/** The current processed instance.*/	
	private int cInst = -1;
	/** Flag indicating that a function was invoked with CUINVOKE.*/
	private boolean cInvoke = false;
	/** Interface for registering external/user functions. */
	private XSVMUInvokeInterface uFunctions;
	/** Execution index used in the cycle() method.*/
	private int execIdx;
	
	/** CONSTRUCTOR: initialize required structures and arrays. */
	public XScriptVirtualMachine()
	{
		initScriptManager();
		initLocalVMVariables();
		doInit();
		
	}
	
	/**This method is responsible for initializing the structures. */
	public void doInit()
	{
		initStack();
		initInstances(64);
		maxPid = 0;
		debuggedScripts = "[906]";

	}
	
	/**
	 * Load a script in memory.
	 * @param resourceId the resource id that contains the script data.
	 * @return index of the script loaded.
	 */
	public int loadScript(int resourceId)
	{
		//avoid overloading the script array
		if(scriptsNum >= scripts.length) return -1;
		
		scripts[scriptsNum] = SDKInputStream.loadResourceAsByteArray(resourceId);
		int scriptID = dByte2Short(scripts[scriptsNum][0], scripts[scriptsNum][1]);
		int i = 0;
		
		while (i < scriptsNum)
		{
			int key = dByte2Short(scripts[scriptsList[i]][0], scripts[scriptsList[i]][1]);
			// scriptsList holds indexes into scripts ordered by ascending id; a script whose id is
			// already present goes before the existing entry.
			if(scriptID > key) i ++;
			else break;
		}
		for(int k = scriptsNum; k > i; k--)
		{
			scriptsList[k] = scriptsList[k - 1];
		}
		scriptsList[i] = scriptsNum;		

		return scriptsNum++;
	}
	
	/**
	 * Deletes a script loaded in memory.
	 * @param scriptIdx the script index. 
	 */
	public void deleteScript(int scriptIdx)
	{
		int i = -1;
		scripts[scriptIdx] = scripts[scriptsNum - 1];
		
		while(scriptsList[++i] != scriptIdx);
		for(int k = i; k < scriptsNum; k++)
		{
			scriptsList[k] = scriptsList[k + 1];
		}
		scriptsNum--;
		//the last script now lives at scriptIdx
		for(int k = 0; k < scriptsNum; k++)
		{
			if(scriptsList[k] == scriptsNum) scriptsList[k] = scriptIdx;
		}
		scripts[scriptsNum] = null;
	}
	
	/**
	 * Gets the index of a loaded script.
	 * @param scriptId the script id.
	 * @return the index of the script array or -1 if it was not loaded.
	 */
	public int getScriptIdx(int scriptId)
	{
		// Binary search over scriptsList, which loadScript keeps sorted.
		return searchID(scriptId, 0, scriptsNum -1);
	}
	
	/** Inits local variables used by the vm. */
	public void initLocalVMVariables()
	{
		memUsed = 0;
		maxPid = 0;
		vmFlags = 0;
		gVars = null;
}	
	
	/**
	 * Initializes the instances array.
	 * @param size the number of instances to support.
	 */
	private void initInstances(int size)
	{
		instances = new int[size];
		nInst = 0;
		// Four bytes are counted for each int slot.
		memUsed += instances.length * 4;
	}
    
	/**
	 * Spawns a new instance with given Id set the initial parameters on the same frame than the interpreter.
	 * @param newId the id of the script.
	 * @param callerId the PID of the caller instance, or -1.
	 * @param params the parameters to be loaded in the new script PM array.
	 * @return the instance index plus one or -1 in case of error.
	 */	
	public int spawnInstanceByID(int newId, int callerId, int [] params)
	{
		int i2 = 0;
		int ret = spawnInstanceByID(newId, callerId);
		if(ret == -1) return ret;
		if(params != null)
		{
			for(int p = 0; p < params.length; p ++)
			{
				// Parameters overwrite the new frame's locals starting at slot 10, which is local
				// 0.
				stack[instances[ret - 1]][9 + p + 1] = params[p];
			}
		}
		return ret;
	}
	
	/**
	 * Spawns a new instance with given Id.
	 * @param newId the id of the script.
	 * @param callerId the PID of the caller instance, or -1.
	 * @return the instance index plus one or -1 in case of error.
	 */
	public int spawnInstanceByID(int newId, int callerId)
	{
		return spawnInstance(getScriptIdx(newId), callerId);
	}
	
	/**
	 * Stops (deletes) the instances running the given script ID and the instances they created. 
	 * @param parentId the id of the parent script.
	 */
	public void stopInstancesByID(int parentId)
	{		
		int i = -1;
		while(++i < nInst)
		{
			if(stack[instances[i]][1] == parentId)
			{
				int pID = stack[instances[i]][4];
				int j = -1; 
				while(++j < nInst)
				{
					if(stack[instances[j]][5] == pID)
					{
						// deleteInstance only flags the frame, so the instances array and nInst
						// stay unchanged while both loops walk them. Only direct children, whose
						// caller PID equals the parent's PID, are stopped.
						deleteInstance(j);
					}
				}
				deleteInstance(i);
			}
		}
	}

	/**
	 * Suspends an instance.
	 * @param instIdx the instance index.
	 */
	public void suspdendInstance(int instIdx)
	{
		stack[instances[instIdx]][6] |= 1;
	}
	
	/**
	 * Resumes an interrupted instance.
	 * @param instIdx the instance index.
	 */
	public void resumeInstance(int instIdx)
	{
		stack[instances[instIdx]][6] &= ~1;
	}		

	/**
	 * Spawns a new instance with given ID.
	 * @param scriptIdx the script index.
	 * @param callerPID the PID of the calling instance, or -1.
	 * @return the instance index plus one or -1 in case of error.
	 */
	public int spawnInstance(int scriptIdx, int callerPID)
	{
		if(scriptIdx < scripts.length && scriptIdx >= 0)
		{
			//avoiding too many instances
			if(nInst >= instances.length) return -1;
			
			//script header: bytes 0-1 id, 2-3 code size, 4 local vars count, 5 param vars count
			if (stackAlloc(dByte2Short(scripts[scriptIdx][2], scripts[scriptIdx][3]) + scripts[scriptIdx][4] + scripts[scriptIdx][5]) == 0)//New frame for the instance
			{
				return -1;	//if there is not memory, get out
			}

			instances[nInst] = stackPointer;	//sets the index in the stack for the instance
			// Code starts after the 6-byte script header, so the first opcode is at 6.
			stack[stackPointer][0] = 6; //sets the instruction pointer to the next instruction to be processed 
			stack[stackPointer][2] = scripts[scriptIdx][4];	//set the amount of local vars
			stack[stackPointer][3] = scripts[scriptIdx][5];	//set the amount of param vars
			stack[stackPointer][1] = dByte2Short(scripts[scriptIdx][0], scripts[scriptIdx][1]);	//ID of the script
			stack[stackPointer][4] = getNextPID(); //pid for instances running this script
			stack[stackPointer][5] = callerPID; //pid of the caller script
			//sets the operand stack pointer just below the local and param vars of the frame
			stack[stackPointer][9] = 9 + stack[stackPointer][2] + stack[stackPointer][3];
			
			// The result is the index plus one, so 0 is never returned and -1 stays free to mean
			// an error.
			return ++nInst;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Gets the instance index for a given PID of an instance in the interpreter
	 * @param PID the instance id.
	 * @return the instance index or -1 if not found.
	 */
	public int getIIDForPID(int PID)
	{
		for(int i = 0; i < nInst; i++)
		{
			if(stack[instances[i]] != null && stack[instances[i]][4] == PID)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Deletes an instance in the interpreter. The delete is not effectivated immediately.
	 * It is done on the next interpreter cycle.
	 * @param instIdx the instance index.
	 */
	public void deleteInstance(int instIdx)
	{
		int idx = instances[instIdx];
		// Flag 3 plus the suspend bit is what cycle() looks for to free the frame; the suspend bit
		// also keeps it from executing meanwhile.
		setInstanceFlag(idx, 3);
		suspdendInstance(instIdx);
		
		//awakening the instance that created this one
		if(stack[idx][5] != -1)
		{
			int i = getIIDForPID(stack[idx][5]);
			if(i != -1)
				resumeInstance(i);
		}
	}
	
	/**
	 * Actually deletes an instance, freeing its frame in the stack.
	 * @param instIdx the instance index.
	 */
	public void actuallyDeleteInstance(int instIdx)
	{
		int idx = instances[instIdx];	

		//awakening the instance that created this one
		if(stack[idx][5] != -1)
		{
			int i = getIIDForPID(stack[idx][5]);
			if(i != -1)
				resumeInstance(i);
		}	
		
		memUsed -= stack[idx].length - 10;
		stack[idx] = null;
		//instance whose frame is on top of the stack
		int i2 = -1;
		//searching the instances array for the instance using the top frame,
		//because that frame is going to be moved
		for(int i = 0; i < nInst; i++)
		{
			if(stackPointer == instances[i])
			{
				i2 = i;
				break;
			}
		}
		//if there is still more than 1 instance and the stack at pos idx is not the last, do the shift
		if(nInst > 0 && (idx != stackPointer))
		{
			//move the frame on top of the stack to the position of the deleted instance
			stack[idx] = stack[stackPointer--];
			instances[instIdx] = idx;
		}
		else if(idx == stackPointer)
		{
			stackPointer--;
		}
		
		if(i2 != -1) instances[i2] = idx;
				
		nInst--;
	}
	
	public void deleteAllInstances()
	{
		for(int i = 0; i <= stackPointer; i++)
		{
			if(stack[i] != null) memUsed -= stack[i].length - 10;
		}
		memUsed -= instances.length * 4 + stack.length * 4;
		doInit();
		
		if(gVars != null)
		{
			for(int ii = 0; ii < gVars.length; ii++)
			{
				// Globals are zeroed in place, keeping the array sized by registerUserFunctions.
				gVars[ii] = 0;
			}
		}
	}
	
	/**Initializes the structure for keeping the scripts loaded in memory.*/
	private void initScriptManager()
	{
		// scripts is static, so this replaces the table seen by every VM object.
		scripts = new byte[64][];
		for(int i = 0; i < 64; i++) scripts[i] = null;
		scriptsList = new int[64];
		scriptsNum = 0;
		memUsed += scripts.length;
	}
	
	/**Initializes the structure used for keeping the stack spaces for the instances.*/
	private void initStack()
	{
		stack = new int[64][];
		for(int i = 0; i < 64; i++)
		{
			stack[i] = null;
		}
		stackPointer = -1;
		memUsed += stack.length * 4;
	}
	
	/**
	 * Initializes the stack with the space required for the instance.
	 * @param size required allocation memory.
	 * @return 1 if there was memory to alloc, 0 otherwise
	 */
	private byte stackAlloc(int size)
	{
		if(stackPointer + 1 >= 64) return 0; //can't allocate; there is no space in the stack
		stack[++stackPointer] = new int[size + 10];
		memUsed += size;
		return 1;
	}		
		
	/**
	 * Place a value on the top of the stack of operands.
	 * @param value the number to be pushed on the stack.
	 */
	private void stackPush(int idx, int value)
	{
		stack[idx][++stack[idx][9]] = value;
	}
	
	/**
	 * Gets the top of the stack of operands.
	 * @return the value on the top of the stack.
	 */
	private int stackPop(int idx)
	{
		// Popping an empty operand stack returns -1 and leaves the pointer unchanged.
		if(stack[idx][9] == 9 + stack[idx][2] + stack[idx][3]) return -1;//Error! empty stack
		return stack[idx][stack[idx][9]--];
	}				
		
	/**
	 * Process a cycle per instruction in each loaded hot instance in the current VM.
	 */
	public void cycle()
	{
		// VM flag 1 marks a cycle in progress, so a nested call returns at once.
		if(getFlag(vmFlags, 1)) return;
		
		setVMFlag((byte) 1);
		try {
		// Pending deletions (suspend bit plus flag 3) are applied before any instance runs, so
		// indexes stay stable during the execution loop below.
		for(int i = nInst - 1; i >= 0; i--)
		{
			if(stack[instances[i]] != null)
			{
				if(getFlag(stack[instances[i]][6], 0) && getFlag(stack[instances[i]][6], 3))
				{
					actuallyDeleteInstance(i);
				}
			}
		}
		// New instances are appended at index nInst; taking the count now keeps instances spawned
		// during this cycle from running until the next one.
		int firstIndex = nInst;
		execIdx = -1;
		while(++execIdx < firstIndex)
		{	
			cInst = execIdx;
			if(stack[instances[execIdx]] == null) continue;
			
			//frame-counted sleep: wake up when the counter runs out
			if(getFlag(stack[instances[execIdx]][6], 2))
			{
				// SLEEPF counts cycles: a count of 3 set in cycle N wakes and runs the instance in
				// cycle N+3; a count of 0 or less wakes it on the next cycle.
				if((--stack[instances[execIdx]][7] <= 0))
				{
					unsetInstanceFlag(instances[execIdx], 2);
					resumeInstance(execIdx);
				}
			}
			
			//time-based sleep: wake up when the stored wake time has passed
			if(getFlag(stack[instances[execIdx]][6], 1) && !getFlag(stack[instances[execIdx]][6], 3))
			{
				long wakeTime = ((long) stack[instances[execIdx]][7] << 32) | (stack[instances[execIdx]][8] & 0xFFFFFFFFL);
				if(System.currentTimeMillis() >= wakeTime)
				{
					unsetInstanceFlag(instances[execIdx], 1);
					resumeInstance(execIdx);
				}
			}
			
			//process the instance only if it is not suspended
			if(stack[instances[execIdx]] != null && !getFlag(stack[instances[execIdx]][6], 0))
			{
				int idx = stack[instances[execIdx]][1];
				
				unsetVMFlag((byte) 2);
				execInst(execIdx);
				
				// If VM flag 2 was raised during execution, the instance count is read again and
				// the same index runs again.
				if(getFlag(vmFlags, 2))
				{
					firstIndex = nInst;
					if(nInst > 0)
					{
						execIdx--;
						continue;
					}
					execIdx = firstIndex;
				}
			}
		}
		
		} finally {
			unsetVMFlag((byte) 1);
		}
	}
	
	/** Script ids, each written as [id], whose instructions are traced. */
	private static String debuggedScripts;
	

	/**Dumps the contents of the VM for debugging. */
	private void trace(int instIdx, int opcode, int p_len, int [] params)
	{
		int scriptId = stack[instances[execIdx]][1];
		// Only script ids written as [id] in debuggedScripts are traced.
		if(debuggedScripts.length() > 0 && debuggedScripts.indexOf("[" + scriptId + "]") == -1) return;

		
		String instructions[] = new String[]
	     {
     	"",
 		"PUSH8",
 		"PUSH16",
 		"PUSH32",
 		"PUSHL",
 		"POPL",
 		"PUSHG",
 		"POPG",
 		"POP",
 		"ADD",
 		"SUB",
 		"MUL",
 		"DIV",
 		"MOD",
 		"JZ",
 		"JNZ",
 		"JMP",
 		"CMPG",
 		"CMPGE",
 		"CMPL",
 		"CMPLE",
 		"CMPE",
 		"CMPNE",
 		"RUN",
 		"START",
 		"CUINVOKE",
 		"UINVOKE",
 		"PAUSE",
 		"RET",
 		"NOP",
 		"WAIT",
 		"UGET",
 		"USET",
 		"PRINT",
 		"PRINTST",
 		"BAND",
 		"BOR",
 		"BNOT",
 		"BXOR",
 		"XOR",
 		"NOT",
 		"SHL",
 		"SHR",
 		"SUSPEND",
 		"SLEEP",
 		"SLEEPF",
 		"SWITCH",
 		"RESUME",
 		"KILL",
 		"GETCSSID"
 		};
	
		int ns = stack[instances[instIdx]][2] + stack[instances[instIdx]][3];
		System.out.print(instructions[opcode] + "\t");
		for(int j = 0; j < p_len; j++)
		{
			System.out.print(params[j] + " ");
		}
		String s = "";
		s += "\t\tIP: "; s += stack[instances[instIdx]][0];
		s += "\tSP: "; s += stack[instances[instIdx]][9];	
		
		s += "\tL: ";
		for(int j = 0; j < ns; j++){ s += stack[instances[instIdx]][9 + j + 1];s += " "; }
		
		s += "\tG: ";
		
		for(int j = 0; j < gVars.length; j++){ s += gVars[j];s += " "; }
		
		s += "\tS: ";
		for(int j = 10 + ns; j < stack[instances[instIdx]][9] + 1; j++){ s += stack[instances[instIdx]][j];s += " "; }
		System.out.println(s);
	}
	
	/**
	 * Get the next PM from the current script.RUN; PM n; PM n + 1.
	 * @return the left param.
	 */
	public int getParam()
	{
		int rParam = -1;
		int idx = instances[cInst];
		int scriptIdx = getScriptIdx(stack[idx][1]);
		
		if (cInvoke)
		{
			int i = stack[idx][0];
			stack[idx][0]++;
			rParam =  scripts[scriptIdx][i];
		}
		else
		{
			rParam = stackPop(idx);
		}
		
		return rParam;
	}
	
	/**
	 * Get the next 16 bit parameter from the current script.RUN; PM n; PM n + 1
	 * @return the left param.
	 */
	public int getParam16()
	{
		int rParam = -1;
		int idx = instances[cInst];
		int scriptIdx = getScriptIdx(stack[idx][1]);
		
		if (cInvoke)
		{
			int i = stack[idx][0];
			stack[idx][0] += 2;
			rParam = dByte2Short(scripts[scriptIdx][i],scripts[scriptIdx][i+1]);
		}
		else
		
		{
			rParam = stackPop(idx);
		}
		
		return rParam;
	}

	/**
	 * Get a 32 bit parameter from the current script.
	 * @return the param.
	 */
	public int getParam32()
	{
		int rParam = -1;
		int idx = instances[cInst];	
		int scriptIdx = getScriptIdx(stack[idx][1]);
		
		if (cInvoke)
		{
			int i = stack[idx][0];
			stack[idx][0] += 4;
			// Inline 32-bit parameters of CUINVOKE are read low byte first, the opposite order
			// from PUSH32, which reads the high byte first.
			rParam =  ((scripts[scriptIdx][i+3] & 0xFF) << 24) |
					  ((scripts[scriptIdx][i+2] & 0xFF) << 16) |
					  ((scripts[scriptIdx][i+1] & 0xFF) << 8) | 
					  (scripts[scriptIdx][i] & 0xFF);
		}
		else
		{
			rParam = stackPop(idx);
		}
		return rParam;
	}
	
	/**
	 * Push an integer to the current script.
	 * @param paramValue the parameter value.
	 */
	public void putParam(int paramValue)
	{
		stackPush(instances[cInst], paramValue);
	}
	
	/**
	 * Process the current instruction. Starts by analyzing the first byte 
	 * on the instruction IP of current script using instruction subroutines.
	 * @param instIdx the instance to be processed.
	 */
	private void execInst(int instIdx)
	{
		int idx = instances[instIdx];	
		int scriptIdx = getScriptIdx(stack[idx][1]);
		int currentIP = stack[idx][0]++;
		int iPM1;
		int [] dbgDat = new int[2];

		// Running off the end undoes the IP increment, so the instance stays parked at its last
		// position.
		if (currentIP >= scripts[scriptIdx].length)
		{
			stack[idx][0]--;
			return;
		}
		
		byte current_instruction = scripts[scriptIdx][currentIP];

		 	//opcode 27 (PAUSE) ends the processing of the instance for this cycle
		 	while (current_instruction != 27)
		 	{
				 switch (current_instruction)
				 {
				 	case 5: // POPL
 						iPM1 = stack[idx][0]++;
 						int value = stackPop(idx);
 						
 						// The local index is a signed byte from the code; local n sits at slot 10
 						// + n.
 						stack[idx][9 + scripts[scriptIdx][iPM1] + 1] = value;
				 		break;
				 	case 4: // PUSHL
				 		iPM1 = stack[idx][0]++;
				 		stackPush(idx,stack[idx][9 + scripts[scriptIdx][iPM1] + 1]);
				 		break;
				 	case 6: // PUSHG
				 		iPM1 = stack[idx][0]++;
				 		stackPush(idx,gVars[scripts[scriptIdx][iPM1]]);
				 		break;
				 	case 7: // POPG
				 		iPM1 = stack[idx][0]++;
				 		value = stackPop(idx);
 				 		gVars[scripts[scriptIdx][iPM1]] = value;
 				 		break;
				 	case 1: // PUSH8
 						iPM1 = stack[idx][0]++;
 						// The byte is sign-extended, so PUSH8 pushes -128..127.
 						stackPush(idx, scripts[scriptIdx][iPM1]);
 				 		break;
				 	case 2: // PUSH16
				 		iPM1 = stack[idx][0];
				 		stack[idx][0] += 2;
 						// Unlike dByte2Short the result is not sign-extended: bytes 0xFF 0xFE push
 						// 65534, not -2.
 						stackPush(idx, (((scripts[scriptIdx][iPM1] & 0xFF) << 8) | ((scripts[scriptIdx][iPM1+1] & 0xFF))));
				 		break;	
				 	case 3: // PUSH32
				 		iPM1 = stack[idx][0];
				 		stack[idx][0] += 4;
				 		stackPush(idx, (((scripts[scriptIdx][iPM1] & 0xFF) << 24) |
				 					    ((scripts[scriptIdx][iPM1 + 1] & 0xFF) << 16) |
				 					    ((scripts[scriptIdx][iPM1 + 2] & 0xFF) << 8) |
				 					    (scripts[scriptIdx][iPM1+3] & 0xFF)));
				 		break;
				 	case 8: // POP
				 		stackPop(idx);
				 		break;
				 	case 9: // ADD
	 					stackPush(idx, 0 + stackPop(idx) + stackPop(idx));
	 					break;
				 	case 10: // SUB
 						// Evaluated left to right this is 0 - top + next, so the value pushed
 						// first is the minuend: pushing 7 then 2 leaves 5.
 						stackPush(idx, 0 - stackPop(idx) + stackPop(idx));
	 					break;
	 				case 11: // MUL
	 					stackPush(idx, 1 * stackPop(idx) * stackPop(idx));
	 					break;
				 	case 12: // DIV
	 					value = stackPop(idx);
	 					if (value == 0){
	 						stackPop(idx);
	 						// Division by zero discards the dividend and leaves 0x0FFFFFFF instead
	 						// of throwing.
	 						stackPush(idx, 0x0FFFFFFF);
	 						break;
	 					}
	 					stackPush(idx, stackPop(idx) / value);
	 					break;
	 				case 13: // MOD
	 					value = stackPop(idx);
	 					if (value == 0){
	 						stackPop(idx);
	 						stackPush(idx, 0x0FFFFFFF);
	 						break;
	 					}
	 					stackPush(idx, stackPop(idx) % value);
	 					break;
	 				case 14: // JZ
	 					value = stackPop(idx);
	 					iPM1 = stack[idx][0];
	 					stack[idx][0] += 2;
	 					int off = dByte2Short(scripts[scriptIdx][iPM1],scripts[scriptIdx][iPM1+1]);
	 					if (value == 0){
	 						stack[idx][0] += off;
	 					} 
	 					stackPush(idx, value); //This instruction is not pretended to pop the value, just force a "j" if the condition is satisfied
	 					break;
	 				case 15: // JNZ
	 					value = stackPop(idx);
	 					iPM1 = stack[idx][0];
	 					stack[idx][0] += 2;
	 					off = dByte2Short(scripts[scriptIdx][iPM1],scripts[scriptIdx][iPM1+1]);
	 					if (value != 0){
	 						stack[idx][0] += off;
	 					} 
	 					stackPush(idx, value); //This instruction is not pretended to pop the value, just force a "j" if the condition is satisfied
	 					break;
	 				case 16: // JMP
	 					iPM1 = stack[idx][0];
	 					stack[idx][0] += 2;
	 					off = dByte2Short(scripts[scriptIdx][iPM1],scripts[scriptIdx][iPM1+1]);
	 					// Jump offsets are signed and count from the byte after the 2-byte
	 					// operand. A JMP opcode at 20 with offset -5 reads its operand at 21-22
	 					// and next fetches at 23 - 5 = 18.
	 					stack[idx][0] += off;
	 					break;
	 				case 17: // CMPG
	 					// Comparisons test the earlier-pushed value against the top one: pushing 3
	 					// then 5 and running CMPG leaves 0.
	 					value = stackPop(idx);
	 					stackPush(idx,(stackPop(idx) > value)?1:0);
	 					break;	 
	 				case 18: // CMPGE
	 					value = stackPop(idx);
	 					stackPush(idx,(stackPop(idx) >= value)?1:0);
	 					break;	 
	 				case 19: // CMPL
	 					value = stackPop(idx);
	 					stackPush(idx,(stackPop(idx) < value)?1:0);
	 					break;	 
	 				case 20: // CMPLE
	 					value = stackPop(idx);
	 					stackPush(idx,(stackPop(idx) <= value)?1:0);
	 					break;	 
	 				case 21: // CMPE
	 					value = stackPop(idx);
	 					stackPush(idx,(stackPop(idx) == value)?1:0);
	 					break;	 
	 				case 22: // CMPNE
	 					value = stackPop(idx);
	 					stackPush(idx,(stackPop(idx) != value)?1:0);
	 					break;	 
	 				case 39: // XOR (logical)
	 					int v1 = stackPop(idx);
	 					int v2 = stackPop(idx);
	 					if ( (v1 == 0 && v2 != 0) || (v1 != 0 && v2 == 0))
	 					{
	 						stackPush(idx, 1);
	 						break;
	 					}
	 					stackPush(idx, 0);
	 					break;
	 				case 40: // NOT (logical)
	 					int v = stackPop(idx);
	 					if(v != 0)
	 					{
	 						stackPush(idx, 0);
	 						break;
	 					}
	 					stackPush(idx, 1);
	 					break;
	 				case 37: // BNOT
	 					int val = stackPop(idx);
	 					stackPush(idx,(~val));
	 					break;
	 				case 41: // SHL
	 					value = stackPop(idx);
 						stackPush(idx, stackPop(idx) << value);
	 					break;
	 				case 42: // SHR
	 					value = stackPop(idx);
 						stackPush(idx, stackPop(idx) >> value);
	 					break;
	 				case 29: // NOP
	 				{
	 					break;
	 				}
	 				case 23: // RUN
	 					// The caller stays suspended until the child reaches RET or is deleted;
	 					// returning here ends the caller's turn for this cycle.
	 					suspdendInstance(instIdx);
	 					iPM1 = stack[idx][0];
	 					stack[idx][0] += 2;
	 					value = dByte2Short(scripts[scriptIdx][iPM1], scripts[scriptIdx][iPM1+1]);
	 					int ret = spawnInstanceByID(value, stack[idx][4]);
	 					if(ret != -1)
	 					{
	 						ret--;
	 						copyParamsToStack(instances[ret]);
	 					}
	 					else
	 					{
	 						System.out.println("FATAL ERROR: Could not spawn instance for " + value + "!");
	 						resumeInstance(instIdx);
 						}
	 					return;
	 				case 24: // START
	 					iPM1 = stack[idx][0];
	 					stack[idx][0] += 2;
	 					value = dByte2Short(scripts[scriptIdx][iPM1],scripts[scriptIdx][iPM1+1]);
	 					// A caller PID of -1 detaches the new instance: its RET pushes nothing
	 					// back and deleting it resumes no one.
	 					ret = spawnInstanceByID(value, -1);
	 					if(ret != -1)
	 					{
	 						ret--; //instance IDs are always incremented by 1 to avoid using 0 as an index!!
	 						copyParamsToStack(instances[ret]);
	 					}
	 					else
	 					{
	 						System.out.println("FATAL ERROR: Could not spawn instance for " + value + "!");
 						}
	 					break;
	 				case 25: // CUINVOKE
	 				case 26: // UINVOKE
	 					if(uFunctions == null)
	 					{
	 						System.out.println("WARNING: UINVOKE without registering the user class!!!");
	 						break;
	 					}
	 					// cInvoke decides where the getParam methods read from: inline bytes after
	 					// the function id for CUINVOKE, the operand stack for UINVOKE. It stays
	 					// set until the next invoke.
	 					cInvoke = (current_instruction == 25);
	 					iPM1 = stack[idx][0];
	 					// The IP moves past the function id before the call, so inline parameters
	 					// start at the current IP.
	 					stack[idx][0]++;
	 					uFunctions.callFunction(scripts[scriptIdx][iPM1],this);
	 					break;
	 				case 32: // USET
	 				{
	 					iPM1 = stack[idx][0];
	 					stack[idx][0]++;
	 					uFunctions.setVariable(scripts[scriptIdx][iPM1], stackPop(idx));
	 					break;
	 				}
	 				case 31: // UGET
	 				{
	 					iPM1 = stack[idx][0];
	 					stack[idx][0]++;
	 					stackPush(idx, uFunctions.getVariable(scripts[scriptIdx][iPM1]));
	 					break;
	 				}
	 				case 28: // RET
	 				{
	 					value = stackPop(idx);
	 					if(stack[idx][5] != -1)
	 					{
	 						int ppIdx = getIIDForPID(stack[idx][5]);
	 						if(ppIdx != -1)
	 						{
	 							// The return value goes onto the caller's operand stack first,
	 							// then every local of this frame in order, so the caller finds the
	 							// last local on top.
	 							stackPush(instances[ppIdx], value);
	 							for(int i = 0; i < stack[idx][2]; i++)
	 							{
	 								stackPush(instances[ppIdx], stack[idx][9 + i + 1]);
	 							}
	 						}
	 						else
	 						{
	 							System.out.print("Could not find the instance for the caller script! ");
	 							System.out.println(stack[idx][1]);
	 						}
	 					}
	 					// Deletion is deferred to the next cycle; deleteInstance also clears the
	 					// caller's suspend bit, so a caller waiting after RUN runs again.
	 					deleteInstance(instIdx);
	 					return;
	 				}
					case 33: // PRINT
					{
						iPM1 = stack[idx][0];
						stack[idx][0]++;
						// The length byte is signed; values above 127 read as negative and print
						// nothing.
						byte len = scripts[scriptIdx][iPM1];
						for(int i = 0; i < len; i++) 
						{
							System.out.print((char)scripts[scriptIdx][stack[idx][0]] + "");
							stack[idx][0]++;
						}
						break;
					}
					case 34: // PRINTST
					{
						value = stackPop(idx);
						System.out.print(value);
						break;
					}
					case 46: // SWITCH
					{
						iPM1 = stack[idx][0];
						stack[idx][0]++;
						byte len = scripts[scriptIdx][iPM1];
						dbgDat[0] = stackPop(idx);
						int systemReg = iPM1;
						int rec = 0;
						for(int i = systemReg + 1; i < systemReg + len + 1; i++)
						{
							iPM1 = stack[idx][0];
							stack[idx][0] += 2;
							value = dByte2Short(scripts[scriptIdx][iPM1],scripts[scriptIdx][iPM1+1]);
							if(dbgDat[0] == value)
							{
								// On a match the jump is taken from the entry's 2-byte offset
								// field plus one. Example: count byte at 10, one entry with key at
								// 11-12 and offset 8 at 13-14; a match sets IP to 13 + 8 + 1 = 22.
								stack[idx][0] += dByte2Short(scripts[scriptIdx][stack[idx][0]],scripts[scriptIdx][stack[idx][0] + 1]);
								stack[idx][0]++;
								rec = 1;
								break;
							}
							else
							{
								stack[idx][0] += 2;
							}
						}
						if(rec == 0)
						{
							// No case matched: skip 4 bytes past the table and jump by the signed
							// offset held in the last two of them, counted from the byte after. In
							// the example above the table ends at 15, IP becomes 19, the offset is
							// read from 17-18 and the target is 19 + offset.
							stack[idx][0] += 4;
							off = dByte2Short(scripts[scriptIdx][stack[idx][0] - 2],scripts[scriptIdx][stack[idx][0] - 1]);
							stack[idx][0] += off;
						}
						break;
					}
					case 44: // SLEEP
					{
						long sleepTime = System.currentTimeMillis() + stackPop(idx);
						// The absolute wake time in milliseconds is split: high 32 bits in slot 7,
						// low 32 bits in slot 8.
						stack[idx][7] = (int) ((sleepTime  >> 32) & ~0L);
						stack[idx][7 + 1] = (int) (sleepTime & ~0L);
						setInstanceFlag(idx, 1);
						suspdendInstance(instIdx);
						return;
					}
					case 45: // SLEEPF
					{
						stack[idx][7] = stackPop(idx);
						setInstanceFlag(idx, 2);
						suspdendInstance(instIdx);
						return;
					}
					case 43: // SUSPEND
					{
						int ind = stackPop(idx);
						int instID = getIIDForPID(ind);
						if(instID != -1) suspdendInstance(instID);
						// Stop executing only if the instance suspended itself; with any other
						// target this one keeps running.
						if(instID == instIdx) return;
						break;
					}
					case 47: // RESUME
					{
						int ind = stackPop(idx);
						int instID = getIIDForPID(ind);
						if(instID != -1) resumeInstance(instID);
						break;
					}
					case 48: // KILL
					{
						int ind = stackPop(idx);
						int instID = getIIDForPID(ind);
						if(instID != -1) deleteInstance(instID);
						if(instID == instIdx) return;
						break;
					}
					case 49: // GETCSSID
					{
						stackPush(idx, stack[idx][4]);
						break;
					}
					case 35: // BAND
					{
				 		stackPush(idx, stackPop(idx) & stackPop(idx));
						break;
					}
						
					case 36: // BOR
					{
						stackPush(idx, stackPop(idx) | stackPop(idx));
						break;
					}
					case 38: // BXOR
					{
						stackPush(idx, stackPop(idx) ^ stackPop(idx));
						break;
					}
						default:
							System.out.println("THIS OPERATION IS NOT IMPLEMENTED OR INVALID: " + current_instruction);
							break;
					}
				 
					// Fetch the next opcode. The loop runs until PAUSE or an opcode that returns,
					// and running past the end of the code deletes the instance.
					if(!getFlag(vmFlags, 0))
					{
						iPM1 = stack[idx][0];
						stack[idx][0]++;
						if(iPM1 < scripts[scriptIdx].length)
						{
							current_instruction = scripts[scriptIdx][iPM1];
						}
						else
						{
							current_instruction = 27;
							deleteInstance(instIdx);
						}
					}
					else
					{
						//VM flag 0 is set: leave the instruction loop
						current_instruction = 27;
					}
		 	}
	}
	
	private void copyParamsToStack(int idx)
	{
		for(int i = 0; i < stack[idx][2]; i++)
		{
			// The caller's top operand goes into local 0, so the last argument pushed becomes the
			// first local. Exactly as many values are popped as the new frame has locals, and
			// cInst must still be the caller.
			stack[idx][9 + i + 1] = stackPop(instances[cInst]);
		}
	}
	
	/**
	 * Gets the memory in use by the module.
	 * @return the memory used by the module.
	 */
	public long getMemUsed()
	{
		return memUsed;
	}
	
	/**
	 * Register the interface to execute the external functions.
	 * @param uFunctions the interface to execute the invoked external functions.
	 */
	public void registerUserFunctions(XSVMUInvokeInterface uFunctions)
	{
		this.uFunctions = uFunctions;
		// Globals are reallocated zeroed and sized by the registered interface; until this call
		// gVars is null and PUSHG and POPG cannot run.
		gVars = new int[this.uFunctions.getNumberOfGlobalVars()];
	}
	
	/**Util conversion from two bytes (high byte first) to a signed short value.*/
	private static int dByte2Short(byte b0, byte b1){
		// Big-endian and signed: 0x01 0x02 gives 258, and 0xFF 0xFE gives -2 because the high half
		// is cast to short and sign-extends when ORed as an int.
		return ((short) (((b0 & 0xFF) << 8)) | (short) ((b1 & 0xFF)));
	}	
	
	/**
	 * Returns the next available PID to be allocated at instance creation.
	 * @return the next available PID to be allocated at instance creation.
	 */
	private int getNextPID()
	{
		// PIDs start at 1 after doInit and only increase, so -1 never names an instance.
		return ++maxPid;
	}
	
	/**
	 * Sets a VM flag.
	 * @param bit the flag to be set.
	 */
	private void setVMFlag(byte bit)
	{
		vmFlags |= 1 << bit;
	}
	
	/**
	 * Unsets a VM flag
	 * @param bit the flag to be unset.
	 */
	private void unsetVMFlag(byte bit)
	{
		vmFlags &= ~(1 << bit);
	}
	
	/**
	 * Sets an instance flag
	 * @param idx the index in the frame stack for the instance to use the flag.
	 * @param flagOffs the flag to be set.
	 */
	private void setInstanceFlag(int idx, int flagOffs)
	{
		stack[idx][6] |= 1 << flagOffs;
	}
	
	/**
	 * Unsets an instance flag
	 * @param idx the index in the frame stack for the instance to use the flag.
	 * @param flagOffs the flag to be unset.
	 */
	private void unsetInstanceFlag(int idx, int flagOffs)
	{
		stack[idx][6] &= ~(1 << flagOffs);
	}		
	
	/**
	 * Get a flag state.
	 * @param varFlags the flag to be checked.
	 * @param wantedFlag the flag to be matched.
	 * @return true if the flag is set, false otherwise. 
	 */
	private boolean getFlag(int varFlags, int wantedFlag)
	{
		// Java masks int shift counts to 5 bits, so 1 << 32 would test bit 0; higher flags are
		// reported unset instead.
		if(wantedFlag > 31) return false;
		if((varFlags & (1 << wantedFlag)) != 0) return true;
		return false;
	}
	
	
	/**
	 * Binary search for a loaded script by its id.
	 * @param id the script id.
	 * @param initSearchPos the initial search position.
	 * @param endPos the final position in the search list.
	 * @return the index in the array of scripts if found or -1 otherwise.
	 */
	private int searchID(int id, int initSearchPos, int endPos)
	{
		// The midpoint rounds toward the start: 0..4 checks 2. The left half keeps ind as its end
		// and the right half starts after it, so the range shrinks on each call.
		int ind = initSearchPos + ((endPos - initSearchPos) / 2);

		if(id == dByte2Short(scripts[scriptsList[ind]][0],scripts[scriptsList[ind]][1]))
		{
			return scriptsList[ind];
		}
		if(initSearchPos == endPos) return -1;
		if(id < dByte2Short(scripts[scriptsList[ind]][0],scripts[scriptsList[ind]][1]))
		{
			return searchID(id, initSearchPos, ind);
		}
		else
		{
			return searchID(id, ind + 1, endPos);
		}
	}

	public void unloadEverything()
	{
		// Only the count is reset; later searches and loads ignore the old entries.
		scriptsNum = 0;
	}

	
	/**Deletes every instance that still holds a frame in the stack.*/
	public void clean()
	{
		int i = nInst - 1;
		while(i >= 0)
		{
			if(stack[instances[i]] != null)
			{
				actuallyDeleteInstance(i);
			}
			i--;	
		}
	}

}

/*
 * Lets the VM call numbered functions and reach numbered integer variables.
 */
package com.ea.vm;

public interface XSVMUInvokeInterface {
    
    public void callFunction(int n, XScriptVirtualMachine vm);
    
    public void setVariable(int n, int val);
    
    public int getVariable(int n);
    
    public int getNumberOfGlobalVars();
}

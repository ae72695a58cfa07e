/*
 * Object exposed to page JavaScript that stores a result string in the window's one-element
 * m_ScriptResult array and wakes every thread waiting on that array.
 */
package com.kd.launcher;

class ScriptResultBridge
{
    WebWindowSetupTask setup;

    ScriptResultBridge(WebWindowSetupTask setup)
    {
        this.setup = setup;
    }

    public void onScriptResult(String result)
    {
        synchronized (setup.window.m_ScriptResult)
        {
            setup.window.m_ScriptResult[0] = result;
            setup.window.m_ScriptResult.notifyAll();
        }
    }
}

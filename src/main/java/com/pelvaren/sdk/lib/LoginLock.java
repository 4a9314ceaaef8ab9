/*
 * Holds a mutable state code, starting at 713, and two flags.
 */
package com.pelvaren.sdk.lib;

public class LoginLock {
    public int m_stateCode = 713;
    public boolean m_nofication = true;
    public boolean m_end = false;

    public LoginLock() {
    }
}

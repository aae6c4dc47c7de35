/*
 * Receives connection status messages, such as a lost connection, instead of stdout.
 */
package com.seltemex.estTcpCom;

public interface estTcpStatus {
    public void _setStatus(String str);
}

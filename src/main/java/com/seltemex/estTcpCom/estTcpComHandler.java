/*
 * Callback run when bytes are waiting; a negative return drops the connection.
 */
package com.seltemex.estTcpCom;

public interface estTcpComHandler<T> {
    public int handle(estTcpCom<T> tcpcom, T data) ;
}

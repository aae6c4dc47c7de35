/*
 * Wraps one TCP client connection: connect opens a socket to the stored host and port with a 100
 * ms read timeout and starts a reader thread. Whenever bytes are waiting, that thread calls the
 * supplied handler with this object and the user data. The handler or any other caller reads
 * through the read and recv methods and writes through sendPacket. The thread and the callers
 * share the socket streams and two flags. I/O errors while connecting, reading or sending end in
 * _disconnect, which reports the loss through the status handler or stdout.
 */
package com.seltemex.estTcpCom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class estTcpCom<T> {
    // user supplied data
    private final T data;

    // user supplied parser
    private final estTcpComHandler<T> handler;

    /**
     * Read only by connect, so a change through IP() or Port() takes effect on the next connect;
     * the port must parse as an integer or connect returns false.
     */
    private String ip;
    private String port;

    /**
     * Stop request for the reader thread: set true by the thread when it starts and cleared by
     * killthread or _disconnect; the loop checks it once per pass.
     */
    private boolean thread_loop = false;
    /**
     * True while the reader loop runs; killthread waits until the thread itself clears it on exit.
     */
    private boolean thread_active = false;

    private OutputStream out;
    private InputStream in;

    private Socket sock = null;

        /**
         * Its own run is empty; connect builds an anonymous subclass with the real loop.
         * thread_data holds the estTcpCom passed in, which becomes the handler's first argument.
         */
        public class estTcpThread<T extends estTcpCom<T>> extends Thread {
            T thread_data;

            public estTcpThread(T thread_data_) {
                thread_data = thread_data_;
            }

            @Override
            public void run() {
            }
        }
        /**
         * Non-null from connect until a disconnect; killthread does nothing while it is null.
         */
        private estTcpThread thread = null;

    public estTcpCom(String ip_, String port_, estTcpComHandler<T> h, T data_) {
        data    = data_;
        ip      = ip_;
        port    = port_;
        handler = h;
    }

    /**
     * Leaves data null, so the handler receives null as its second argument.
     */
    public estTcpCom(String ip_, String port_, estTcpComHandler<T> h) {
        data    = null;
        ip      = ip_;
        port    = port_;
        handler = h;
    }

    public void IP(String ip_) {
        ip = ip_;
    }
    public String IP() {
        return ip;
    }

    public void Port(String port_) {
        port = port_;
    }
    public String Port() {
        return port;
    }

    /**
     * Stops the reader thread cooperatively by clearing the loop flag and polling every 300 ms
     * until the thread reports it has left the loop, so it must not run on the reader thread
     * itself, which would then wait on itself forever.
     */
    public void killthread() {
        if (thread != null) {
            thread_loop = false;
            while (thread_active) {
                try { Thread.sleep(300); } catch (InterruptedException e) { }
            }
            thread = null;
        }
    }

    /**
     * Waits for the reader thread to stop, then closes the socket. It returns false only when
     * closing throws, and then the fields stay set. With no socket it does nothing and returns
     * true.
     */
    public boolean disconnect() {
        try {
            if (sock != null) {
                killthread();

                sock.close();

                in = null;
                out = null;
                sock = null;
            }
            }
            catch (IOException ioException) {
            return false;
        }
        return true;
    }

    /**
     * Same teardown as disconnect but without waiting for the reader thread, which is why the
     * reader thread, and any read or send the handler runs on it, can call it; it reports the loss
     * through setStatus even when no socket is open.
     */
    public boolean _disconnect() {
      setStatus(String.format("Connection to %s:%s lost", ip, port));
      try {
          if (sock != null) {
              thread_loop = false;
              thread_active = false;
              thread = null;

              sock.close();

              in = null;
              out = null;
              sock = null;
          }
      }
      catch (IOException ioException) {
          return false;
      }
      return true;
    };

    private estTcpStatus status;

    /**
     * With no status handler set, messages go to stdout.
     */
    private void setStatus(String str) {
        if (status != null)
            status._setStatus(str);
        else
            System.out.println(str);
    }

    /**
     * Returns false if the old socket cannot be closed, the port is not a number or the connection
     * fails; in the last two cases _disconnect closes the half-built socket and reports the loss.
     */
    public boolean connect() {
        try {
            // disconnect any socket that is open
            if (!disconnect())
                return false;
            sock = new Socket();
            // Each blocking read waits at most 100 ms. The timeout is thrown as a subtype of
            // IOException; the read methods then return what they have and keep the connection.
            sock.setSoTimeout(100);
            sock.connect(new InetSocketAddress(ip, Integer.valueOf(port)));
            out = sock.getOutputStream();
            in  = sock.getInputStream();

            // start a thread
            thread = new estTcpThread(this) {
                @Override
                public void run() {

                    thread_loop = true;
                    thread_active = true;
                    int rc = 0;

                    // Polls available() instead of blocking in read, so the stop flag is checked
                    // about every millisecond while idle; the handler is called again on each pass
                    // while bytes remain unread.
                    while (thread_loop) {
                        try {
                            rc = in.available();
                            if (rc == 0) {
                                try {
                                    Thread.sleep(1);
                                } catch (Exception e) {};
                                continue;
                            }
                        } catch (IOException availableE) {
                            _disconnect();
                            break;
                        }

                        try {
                            // A null handler or a return of zero or more keeps looping; a negative
                            // return falls through to _disconnect and the break below.
                            if (handler == null || handler.handle(thread_data, data) >= 0) {
                                continue;
                            }
                            // break it if it wants us to break it
                            _disconnect();
                        }
                        catch (Exception e) {
                            // A handler exception is printed, the connection is dropped and the
                            // loop ends.
                            System.err.println(e.getMessage());
                            e.printStackTrace();
                            try {
                                Thread.yield();
                            } catch (Exception ex) {
                            };
                            _disconnect();
                        }
                        break;
                    }
                    // Cleared on every exit path so killthread can return.
                    thread_active = false;
                }
            };
            thread.start();
        }
        catch (IOException|NumberFormatException ex) {
            _disconnect();
            return false;
        }
        return true;
    }

    /**
     * Returns false when not connected or when the write fails, which also disconnects; a socket
     * found closed after a successful write is torn down but still reports true.
     */
    public boolean sendPacket(byte[] data, int off, int len) {
        // the connection is gone
        if (out == null) {
            return false;
        }
        try {
            out.write(data, off, len);
            out.flush();
        }
        catch (IOException ioException) {
            _disconnect();
            return false;
        }
        if ((sock != null) && (sock.isClosed()))
            _disconnect();
        return true;
    }
    public boolean sendPacket(byte[] data, int len) {
        return sendPacket(data, 0, len);
    }
    public boolean sendPacket(byte[] data) {
        return sendPacket(data, 0, data.length);
    }
    /**
     * Sends the UTF-8 bytes, so the byte count can exceed the character count, e.g. "é" becomes
     * two bytes.
     */
    public boolean sendPacket(String data) {
        try {
            return sendPacket(data.getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException ex) {
            return false;
        }
    }
    public boolean writeString(String data) {
        return sendPacket(data);
    }

    /**
     * Makes one read of at most one byte and returns null when none arrived within the 100 ms
     * timeout, at end of stream or on an error; needs a connected socket, since in is used without
     * a null check.
     */
    public Byte readByte() {
        byte[] ret = new byte[1];
        int got = 0;
        int rc = 0;

        // read the data
        try {
            if ((rc = in.read(ret, got, 1)) > 0)
                got += rc;
        } catch (SocketTimeoutException timeout) {
            // nothing more came in time; the connection stays
        } catch (IOException ioException) {
            _disconnect();
        }
        // return the buffer
        if (got <= 0)
            return null;
        return ret[0];
    }

    /**
     * Reads until len bytes arrive, the stream ends or a 100 ms gap times out. A non-null result
     * has length len, so a short read leaves zeros at the end: asking for 8 when only 5 arrive
     * gives 8 bytes, the last 3 zero. Returns null when nothing was read.
     */
    public byte[] readBytes(int len) {
        byte[] ret = new byte[len];
        int got = 0;
        int rc = 0;

        // read the data
        try {
            while ((rc >= 0) && (got < len) && ((rc = in.read(ret, got, len - got)) >= 0))
                if (rc > 0)
                    got += rc;
        } catch (SocketTimeoutException timeout) {
            // nothing more came in time; the connection stays
        } catch (IOException ioException) {
            _disconnect();
        }
        // return the buffer
        if (got <= 0)
            return null;
        return ret;
    }

    /**
     * Same reading rules as readBytes, but only the bytes received are decoded, with the platform
     * default charset; returns an empty string when nothing arrived.
     */
    public String readString(int len) {
        byte[] buff = new byte[len];
        int got = 0;
        int rc = 0;
        String ret = "";

        // read the data
        try {
            while ((rc >= 0) && (got < len) && ((rc = in.read(buff, got, len - got)) >= 0))
                if (rc > 0)
                    got += rc;
        } catch (SocketTimeoutException timeout) {
            // nothing more came in time; the connection stays
        } catch (IOException ioException) {
            _disconnect();
        }
        // return the buffer
        if (got > 0) {
            ret = new String(buff, 0, got);
        }
        return ret;
    }

    // return number of bytes read, or -1
    public int recvPacket(byte[] b, int off, int len) {
        int  rc = 0;
        int  pos = 0;
        try {
            // Fills b from off until len bytes are in or the stream ends; -1 comes back only when
            // the stream ended before any byte arrived. A timeout or error returns the count so
            // far, e.g. 4 of 10 bytes followed by a 100 ms gap gives 4.
            while ((rc >= 0) && ((rc = in.read(b, off + pos, len - pos)) >= 0)) {
                pos += rc;
                if ((len - pos) < 0)
                    return -1;
                if (pos == len)
                    break;
            }
            if ((pos == 0) && (rc < 0))
                return -1;
            return(pos);
        }
        catch (SocketTimeoutException timeout) {
            // nothing more came in time; the connection stays
        }
        catch (IOException ioException) {
            _disconnect();
        }
        return(pos);
    }

    /**
     * Passing null sends status messages back to stdout.
     */
    public void setStatusHandler(estTcpStatus s) {
        status = s;
    }

    /**
     * Returns 0 when not connected, -1 after an error (which also disconnects), otherwise the
     * bytes readable without blocking.
     */
    public int get_available() {
        int ret = 0;
        if (in != null)
        try {
            ret = in.available();
        } catch (IOException e) {
            // connection is lost
            _disconnect();
            ret = -1;
        }
        return ret;
    }

}

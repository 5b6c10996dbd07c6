package barricade.network.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.zip.DataFormatException;

/**
 * A connection that carries NetworkGameMsg frames: a 4-byte big-endian length, then the message bytes.<br>
 * send may be called from any thread; receive from one reader thread.
 */
public class RawSocketSession implements Closeable {

    /** The largest frame accepted (a board file is the largest message). */
    public static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public RawSocketSession(Socket socket) throws IOException {
        this.socket = socket;
        // Messages are small and often several in a row: no Nagle delay.
        socket.setTcpNoDelay(true);
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public synchronized void send(NetworkGameMsg msg) throws IOException {
        byte[] bytes = msg.getBytes();
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /**
     * Blocks until the next message.
     * @throws IOException on a closed or broken connection (EOFException when the other side closed it)
     * @throws DataFormatException on a malformed frame or message
     */
    public NetworkGameMsg receive() throws IOException, DataFormatException {
        int length = in.readInt();
        if (length < 1 || length > MAX_FRAME_LENGTH) {
            throw new DataFormatException("Invalid frame length : " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return NetworkGameMsg.decode(bytes);
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    /**
     * Closes the connection; never throws.
     */
    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

/*
 * Runs FtpClient against an in-process FTP server on a free loopback port, covering a sized
 * download, an upload checked through SIZE, and the errors for a missing file and a closed port.
 * Each test gets a new server and a client that is already connected and logged in. Every data
 * connection needs its own passive-mode call first, and isTransferComplete is checked only after
 * the data stream has been closed.
 */
package com.v3d.equalcore.internal.scenario.step.ftp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.v3d.testservers.FtpTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The FTP step's client against the loopback FTP server: a download and an upload with the
 * replies the transfer tasks read, and the failures that end a step.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpClientTest {

    private FtpTestServer server;
    private FtpClient client;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server pick a free port, which the client then reads through getPort.
        server = new FtpTestServer(0);
        client = new FtpClient();
        client.connect("127.0.0.1", server.getPort(), 5000);
        client.login("user", "password");
    }

    @After
    public void tearDown() throws IOException {
        // The client disconnects before the server closes, so each test leaves no session open.
        client.disconnect();
        server.close();
    }

    @Test
    public void downloadsTheAnnouncedSizeAndUploadsWhatItSends() throws IOException {
        client.changeDirectory("dir/");
        client.requestSize("200k.bin");
        // The download task reads the size between the code and the line end.
        String reply = client.getLastReply();
        // A reply such as "213 200000\r\n" loses its four-character code prefix and its
        // two-character line end, which leaves "200000" to parse.
        assertEquals(200000L, Long.parseLong(reply.substring(4, reply.length() - 2)));
        client.setTransferMode(2);
        client.enterPassiveMode();
        Socket data = client.openDataConnection(FtpCommand.byCode(13), "200k.bin");
        long received = 0;
        try (InputStream in = data.getInputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            // The loop counts bytes until read returns -1, which happens once the server closes
            // the data connection after sending the whole file.
            while ((count = in.read(buffer)) != -1) {
                received += count;
            }
        }
        assertEquals(200000L, received);
        // Checked after the try block has closed the stream, which ends the data transfer.
        assertTrue(client.isTransferComplete());

        client.enterPassiveMode();
        data = client.openDataConnection(FtpCommand.STOR, "up.bin");
        try (OutputStream out = data.getOutputStream()) {
            out.write(new byte[12345]);
        }
        assertTrue(client.isTransferComplete());
        client.requestSize("up.bin");
        // After the upload, SIZE reports the 12345 bytes that were written, so the server kept all
        // of them.
        assertEquals("213 12345", client.getLastReply().trim());
    }

    @Test
    public void refusalsAndMissingServersEndInErrors() throws IOException {
        client.enterPassiveMode();
        // A refused transfer gives null instead of an exception, while the SIZE command that
        // follows throws an exception with the 550 code in its message.
        assertNull(client.openDataConnection(FtpCommand.RETR, "missing.bin"));
        try {
            client.requestSize("missing.bin");
            fail("a missing file has no size");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("550"));
        }
        int closedPort;
        // The port is freed as soon as the try block closes the socket, so the connect below finds
        // no listener there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            new FtpClient().connect("127.0.0.1", closedPort, 2000);
            fail("no server, no connection");
        } catch (IOException expected) {
            // the step ends in its error
        }
    }
}

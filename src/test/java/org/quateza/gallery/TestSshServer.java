/*
 * Starts an Apache MINA SSHD server on loopback for the tests, with one password login, a /bin/sh
 * shell and an SFTP subsystem whose file system is a fresh temporary folder. Tests write files
 * under root, build a login with address(), and close the server when done.
 */
package org.quateza.gallery;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/**
 * An SSH server on 127.0.0.1 for the tests: user "tester" with password "secret", a shell, and
 * SFTP rooted in a fresh folder.
 */
class TestSshServer implements AutoCloseable {
    final SshServer server = SshServer.setUpDefaultServer();
    final Path root;

    TestSshServer() throws IOException {
        root = Files.createTempDirectory("sftp-root");
        server.setHost("127.0.0.1");
        // Port 0 lets the OS pick a free port; getPort() gives the real one once start() has run.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        server.setShellFactory(new ProcessShellFactory("/bin/sh", "/bin/sh"));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // SFTP clients see root as "/", so "/data" is root/data on the host.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
    }

    /**
     * The password is a parameter, so a test can also build a login the authenticator rejects.
     */
    String address(String password) {
        return "tester:" + password + "@127.0.0.1:" + server.getPort();
    }

    @Override
    public void close() throws IOException {
        // true stops at once, without waiting for open sessions to close.
        server.stop(true);
    }
}

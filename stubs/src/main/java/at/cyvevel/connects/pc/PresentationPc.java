package at.cyvevel.connects.pc;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the desktop program that turns the phone's commands into slide changes, which is
 * not part of this project: it listens on the port given as its argument (1755 without one) and,
 * for each connection, prints the one command (a writeUTF string) that it reads on a line of its
 * own.
 */
public class PresentationPc {

    public static void main(String[] args) throws IOException {
        try (ServerSocket serverSocket = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 1755)) {
            while (true) {
                try (Socket socket = serverSocket.accept()) {
                    System.out.println(new DataInputStream(socket.getInputStream()).readUTF());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

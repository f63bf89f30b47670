/* Stand-in for the controller program: listens on a loopback port (9446 by default), prints the welcome and every
   status that a transporter sends, and sends it the requests typed on the standard input as "id command handler data" */
package com.nakivo.nbr.controller;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.TextFormat;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInController {
    public static final String CLOSED = "Connection closed";

    private static final int DEFAULT_PORT = 9446;

    private final ServerSocket serverSocket;

    /* Each welcome and status received, and CLOSED at the end of each connection */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    private final Thread acceptor = new Thread(this::accept, "stand-in-controller");

    private volatile Socket socket;

    public StandInController(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket accepted = serverSocket.accept();
                socket = accepted;
                Thread receiver = new Thread(() -> receive(accepted));
                receiver.setDaemon(true);
                receiver.start();
            }
        } catch (IOException ex) {
            // The server socket has been closed
        }
    }

    private void receive(Socket accepted) {
        try (accepted) {
            InputStream inputStream = accepted.getInputStream();
            PrimaryProtocol.Request welcome = PrimaryProtocol.Request.parseDelimitedFrom(inputStream);
            if (Objects.nonNull(welcome)) {
                received(welcome);
            }
            PrimaryProtocol.Status status;
            while (Objects.nonNull(status = PrimaryProtocol.Status.parseDelimitedFrom(inputStream))) {
                received(status);
            }
        } catch (IOException ex) {
            // The connection has been closed
        }
        received(CLOSED);
    }

    private void received(Object message) {
        if (message instanceof PrimaryProtocol.Status) {
            System.out.println("Status " + ((PrimaryProtocol.Status) message).getState() + " " + TextFormat.printer().shortDebugString((MessageOrBuilder) message));
        } else {
            System.out.println(message instanceof MessageOrBuilder ? "Request " + TextFormat.printer().shortDebugString((MessageOrBuilder) message) : message);
        }
        received.add(message);
    }

    public Object poll(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return received.poll(timeout, timeUnit);
    }

    /* Sends the request to the transporter connected last */
    public synchronized void send(PrimaryProtocol.Request request) throws IOException {
        request.writeDelimitedTo(socket.getOutputStream());
    }

    /* Returns once the port is free again */
    public void close() throws IOException, InterruptedException {
        serverSocket.close();
        acceptor.join();
        if (Objects.nonNull(socket)) {
            socket.close();
        }
    }

    public static void main(String[] args) throws IOException {
        StandInController controller = new StandInController(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Listening on port " + controller.serverSocket.getLocalPort() + "; type requests as: id command handler data");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (Objects.nonNull(line = reader.readLine())) {
            String[] fields = line.trim().split("\\s+", 4);
            try {
                controller.send(PrimaryProtocol.Request.newBuilder()
                        .setId(Long.parseLong(fields[0]))
                        .setCommand(Integer.parseInt(fields[1]))
                        .setHandler(fields.length > 2 ? fields[2] : "")
                        .setData(ByteString.copyFromUtf8(fields.length > 3 ? fields[3] : ""))
                        .build());
            } catch (RuntimeException | IOException ex) {
                System.out.println("Not sent (" + ex + "): type requests as: id command handler data");
            }
        }
    }
}

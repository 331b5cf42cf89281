/* Stand-in for the AnyChat video SDK core (com.bairuitech.anychat, not served). The video server is the
   local stand-in server reached at the ip:port of the assigned room; this SDK speaks a line protocol to it
   over TCP and reports every answer through the registered AnyChatBaseEvent on the main thread.
   Client lines: "LOGIN <user> <password>", "ENTER <roomId> <password>", "LEAVE <roomId>", "LOGOUT".
   Server lines: "LOGIN <userId> <errorCode>", "ENTER <roomId> <errorCode>",
   "ONLINE <roomId> <userId,userId,...>" (the other users in the room; sent before the ENTER answer),
   "USER <userId> <1|0>" (a user entered/left).
   No audio or video is carried. */
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnyChatCoreSDK {

    private static AnyChatCoreSDK instance;
    private static final Map<Integer, Integer> optionInts = new HashMap<Integer, Integer>();

    public AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private AnyChatBaseEvent baseEvent;
    private volatile Socket socket;
    private volatile boolean closing;
    private final List<Integer> onlineUsers = new ArrayList<Integer>();

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    public void SetBaseEvent(AnyChatBaseEvent event) {
        baseEvent = event;
    }

    /**
     * This stub ignores the OS version and flags and sets nothing up, whereas the real SDK
     * initialises its native core in this call.
     */
    public void InitSDK(int osVersion, int flags) {
    }

    public static void SetSDKOptionInt(int option, int value) {
        synchronized (optionInts) {
            optionInts.put(option, value);
        }
    }

    /**
     * The option and its value are dropped here, so no string option has any effect in this stub,
     * while the real SDK applies them.
     */
    public static void SetSDKOptionString(int option, String value) {
    }

    /**
     * Opens the connection in the background; OnAnyChatConnectMessage tells whether it worked.
     */
    public void Connect(final String ip, final int port) {
        closing = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Socket s = new Socket();
                try {
                    Integer timeout = optionInts.get(70);
                    s.connect(new InetSocketAddress(ip, port), (timeout == null ? 3 : timeout) * 1000);
                } catch (IOException e) {
                    post(new Event() {
                        void fire(AnyChatBaseEvent ev) {
                            ev.OnAnyChatConnectMessage(false);
                        }
                    });
                    return;
                }
                socket = s;
                post(new Event() {
                    void fire(AnyChatBaseEvent ev) {
                        ev.OnAnyChatConnectMessage(true);
                    }
                });
                readLoop(s);
            }
        }, "anychat-link").start();
    }

    public void Login(String userName, String password) {
        send("LOGIN " + userName + " " + password);
    }

    public void EnterRoom(int roomId, String password) {
        send("ENTER " + roomId + " " + password);
    }

    public void LeaveRoom(int roomId) {
        synchronized (onlineUsers) {
            onlineUsers.clear();
        }
        send("LEAVE " + roomId);
    }

    public void Logout() {
        closing = true;
        send("LOGOUT");
        writer.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
    }

    /**
     * The other users in the current room, as the server last reported them.
     */
    public int[] GetOnlineUser() {
        synchronized (onlineUsers) {
            int[] users = new int[onlineUsers.size()];
            for (int i = 0; i < users.length; i++) {
                users[i] = onlineUsers.get(i);
            }
            return users;
        }
    }

    private void send(final String line) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                if (s == null) {
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    out.write((line + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (IOException e) {
                    closeSocket();
                }
            }
        });
    }

    private void readLoop(Socket s) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                handleLine(line.trim().split(" "));
            }
        } catch (IOException e) {
            // the link is gone
        }
        closeSocket();
        if (!closing) {
            post(new Event() {
                void fire(AnyChatBaseEvent ev) {
                    ev.OnAnyChatLinkCloseMessage(0);
                }
            });
        }
    }

    private void handleLine(final String[] parts) {
        if (parts.length < 2) {
            return;
        }
        final String cmd = parts[0];
        if ("LOGIN".equals(cmd) && parts.length >= 3) {
            final int userId = Integer.parseInt(parts[1]);
            final int error = Integer.parseInt(parts[2]);
            post(new Event() {
                void fire(AnyChatBaseEvent ev) {
                    ev.OnAnyChatLoginMessage(userId, error);
                }
            });
        } else if ("ENTER".equals(cmd) && parts.length >= 3) {
            final int roomId = Integer.parseInt(parts[1]);
            final int error = Integer.parseInt(parts[2]);
            post(new Event() {
                void fire(AnyChatBaseEvent ev) {
                    ev.OnAnyChatEnterRoomMessage(roomId, error);
                }
            });
        } else if ("ONLINE".equals(cmd)) {
            final int roomId = Integer.parseInt(parts[1]);
            final int count;
            synchronized (onlineUsers) {
                onlineUsers.clear();
                if (parts.length >= 3) {
                    for (String id : parts[2].split(",")) {
                        if (!id.isEmpty()) {
                            onlineUsers.add(Integer.parseInt(id));
                        }
                    }
                }
                count = onlineUsers.size();
            }
            post(new Event() {
                void fire(AnyChatBaseEvent ev) {
                    ev.OnAnyChatOnlineUserMessage(count, roomId);
                }
            });
        } else if ("USER".equals(cmd) && parts.length >= 3) {
            final int userId = Integer.parseInt(parts[1]);
            final boolean enter = "1".equals(parts[2]);
            synchronized (onlineUsers) {
                if (enter) {
                    if (!onlineUsers.contains(userId)) {
                        onlineUsers.add(userId);
                    }
                } else {
                    onlineUsers.remove(Integer.valueOf(userId));
                }
            }
            post(new Event() {
                void fire(AnyChatBaseEvent ev) {
                    ev.OnAnyChatUserAtRoomMessage(userId, enter);
                }
            });
        }
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AnyChatBaseEvent ev = baseEvent;
                if (ev != null) {
                    event.fire(ev);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void fire(AnyChatBaseEvent ev);
    }
}

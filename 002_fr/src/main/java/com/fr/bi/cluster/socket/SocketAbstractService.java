/*
 * Serves the BI cluster port, with one thread per connection. Each connection sends an operation
 * byte, a command byte and a parameter array. Master operations from machines not named in the
 * cluster settings are refused. The parameters are deserialized through a class filter and passed
 * to the service registered for the operation byte. That service looks the command up in the
 * shared actions table and lets the action write its answer, which is flushed before the socket is
 * always closed.
 */
package com.fr.bi.cluster.socket;

import com.fr.base.FRContext;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.socket.master.SocketMasterService;
import com.fr.bi.cluster.socket.slave.SocketSlaveService;
import com.fr.bi.data.BIConstant;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 集群端口的服务:每个连接先读操作字节,命令字节,再读参数数组,交给命令字节对应的action。
 * 主服务器的命令(0-12)和从服务器的命令(13-37)不重叠,共用一张表。
 * 主服务器的命令只回答bi_cluster.xml里的机器; 参数只读得出java.lang, java.util, java.math, java.sql和com.fr的类
 */
public abstract class SocketAbstractService {

    /**
     * Keyed by command byte and shared by every service, so a command byte put twice replaces the
     * earlier action.
     */
    protected static Map<Byte, SocketAction> actions = new HashMap<Byte, SocketAction>();

    /**
     * Patterns are tried in order and !* rejects any class not matched before it. For an array the
     * filter checks the element type, which is why java.io.Serializable is listed for the
     * Serializable[] parameters. A rejected class makes readObject throw, and dealWith logs it.
     */
    private static final ObjectInputFilter PARAMS_FILTER = ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;java.sql.*;java.io.Serializable;com.fr.**;!*");

    private static Map<Byte, SocketAbstractService> services = new HashMap<Byte, SocketAbstractService>();

    static {
        SocketAbstractService[] all = new SocketAbstractService[]{new SocketMasterService(), new SocketSlaveService()};
        for (SocketAbstractService service : all) {
            services.put(service.actionOP(), service);
        }
    }

    public abstract byte actionOP();

    public void dealWithCMD(byte cmd, ObjectOutputStream oos, Serializable[] params) {
        SocketAction action = actions.get(cmd);
        // An unknown command writes nothing, so the caller receives only the object stream header
        // before the socket closes.
        if (action == null) {
            FRContext.getLogger().error("unknown cluster command " + cmd);
            return;
        }
        action.actionCMD(oos, params);
    }

    /**
     * 在本机的集群地址上监听集群端口,每个连接一个线程
     */
    public static ServerSocket listen(String host) throws IOException {
        // Binding to the given host lets listeners on different local addresses share the one
        // cluster port in a JVM; closing the returned socket ends the accept loop.
        final ServerSocket server = new ServerSocket(BIConstant.CLUSTER.SOCKETPORT, 50, InetAddress.getByName(host));
        Thread accept = new Thread("bi-cluster-" + host) {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread() {
                            public void run() {
                                dealWith(socket);
                            }
                        }.start();
                    } catch (IOException e) {
                        // 关掉监听时退出
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private static void dealWith(Socket socket) {
        try {
            ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
            ois.setObjectInputFilter(PARAMS_FILTER);
            byte op = ois.readByte();
            byte cmd = ois.readByte();
            // The sender is checked before the parameters are deserialized, so a refused master
            // command never has its parameters read.
            if (op == SocketMasterService.OP && !isClusterServer(socket.getInetAddress())) {
                FRContext.getLogger().error("cluster command " + cmd + " from " + socket.getInetAddress().getHostAddress() + " refused");
                return;
            }
            Serializable[] params = (Serializable[]) ois.readObject();
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            SocketAbstractService service = services.get(op);
            if (service != null) {
                service.dealWithCMD(cmd, oos, params);
            }
            oos.flush();
        } catch (Throwable e) {
            // Any failure, a filtered class included, is only logged, and the finally block closes
            // the socket in every case.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 主服务器, 本机或列出的从服务器
     */
    private static boolean isClusterServer(InetAddress address) throws IOException {
        BIClusterManager manager = BIClusterManager.getInstance();
        // Host names are resolved anew on each check, so the settings may list names or IP
        // addresses.
        if (isAddress(manager.getMaster(), address) || isAddress(manager.getSelf(), address)) {
            return true;
        }
        Iterator<String> it = manager.slaveListIterator();
        while (it.hasNext()) {
            if (isAddress(it.next(), address)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAddress(String host, InetAddress address) throws IOException {
        // A null host never matches; InetAddress equality compares the IP addresses.
        return host != null && InetAddress.getByName(host).equals(address);
    }
}

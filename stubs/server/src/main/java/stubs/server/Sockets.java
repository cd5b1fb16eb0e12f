// Stand-in for the app's socket server at SocketPost() (socket.io for Engine.IO 3 clients, via
// netty-socketio) and for the dispatch side behind it: on connect it emits NewConnected, it keeps each
// NewLocation, and POST /operator/notify hands the operator's message on as NewNotification to every
// connected driver.
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

import java.util.Map;

class Sockets {
    private final Store store;
    private final SocketIOServer io;

    Sockets(Store store, int port) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        // netty-socketio turns SO_REUSEADDR off; a restarted stand-in must bind while the last run's
        // connections are still in TIME_WAIT
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        io.addConnectListener(client -> {
            JSONObject hello = new JSONObject().put("Id", client.getSessionId().toString()).put("Clients", count())
                    .put("Date", Store.date(System.currentTimeMillis()));
            client.sendEvent("NewConnected", hello.toMap());
            Server.log("SOCKET connect " + client.getSessionId() + " NewConnected " + hello);
        });
        io.addDisconnectListener(client -> Server.log("SOCKET disconnect " + client.getSessionId()));
        io.addEventListener("NewLocation", Object.class, (client, data, ack) -> {
            JSONObject loc = data instanceof Map ? new JSONObject((Map<?, ?>) data) : new JSONObject(String.valueOf(data));
            String status = "kept";
            synchronized (store) {
                if (store.driver(loc.optString("Id")) == null)
                    status = "unknown driver";
                else if (!loc.has("Latitud") || !loc.has("Longitud"))
                    status = "no position";
                else
                    store.location(loc.getString("Id"), loc);
            }
            Server.log("SOCKET NewLocation " + loc + " " + status);
        });
    }

    void start() {
        io.start();
    }

    int count() {
        return io.getAllClients().size();
    }

    // The operator's message goes out as it is given ({"Type": n, "Value": ..., "Id": ...}); offers and
    // tablet services (Types 2 and 18) are also remembered by their Id for ServicsPositive.
    Server.Res notifyDrivers(JSONObject msg) {
        if (!msg.has("Type"))
            throw new Server.Bad(400, "Missing Type");
        int type = msg.optInt("Type", -1);
        if (type == 2 || type == 18) {
            Object v = msg.opt("Value");
            JSONObject value;
            try {
                value = v instanceof JSONObject ? (JSONObject) v : v != null ? new JSONObject(v.toString()) : null;
            } catch (RuntimeException e) {
                throw new Server.Bad(400, "Value of Type " + type + " must be a JSON object");
            }
            if (value != null && value.has("Id"))
                store.state.getJSONObject("offers").put(value.getString("Id").toUpperCase(), value);
        }
        int n = count();
        io.getBroadcastOperations().sendEvent("NewNotification", msg.toMap());
        return Server.Res.json(200, new JSONObject().put("sent", n));
    }
}

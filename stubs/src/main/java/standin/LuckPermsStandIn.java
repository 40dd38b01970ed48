// Stand-in for the LuckPerms plug-in (another program, not had here): it registers a provider of the real
// LuckPerms API whose user manager answers each player's primary group; every other member is unsupported.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import org.bukkit.Server;
import org.bukkit.plugin.ServicePriority;

public final class LuckPermsStandIn {
    private final Map<UUID, String> groups = new HashMap<>();

    /** Registers the provider with the server's services, as the LuckPerms plug-in does when it enables. */
    public static LuckPermsStandIn register(Server server) {
        LuckPermsStandIn standIn = new LuckPermsStandIn();
        // getUser here returns a user for every UUID, whose primary group is "default" unless
        // setGroup named another, unlike LuckPerms, which returns null for a user that is not
        // loaded.
        UserManager users = proxy(UserManager.class, "getUser", args -> proxy(User.class, "getPrimaryGroup",
                none -> standIn.groups.getOrDefault((UUID) args[0], "default")));
        server.getServicesManager().register(LuckPerms.class, proxy(LuckPerms.class, "getUserManager", none -> users), null, ServicePriority.Normal);
        return standIn;
    }

    public void setGroup(UUID player, String group) {
        groups.put(player, group);
    }

    private interface Answer {
        Object apply(Object[] args);
    }

    private static <T> T proxy(Class<T> type, String supported, Answer answer) {
        InvocationHandler handler = (self, method, args) -> switch (method.getName()) {
            case "toString" -> "LuckPermsStandIn." + type.getSimpleName();
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            default -> {
                if (!method.getName().equals(supported)) throw new UnsupportedOperationException(method.getName());
                yield answer.apply(args);
            }
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}

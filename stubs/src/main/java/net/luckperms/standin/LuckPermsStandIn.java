// Stand-in for the LuckPerms plugin: users by UUID with node values, their cached permission data, one
// set of query options, and an event bus told when a user's data was recalculated (a node was set).
// Only the API members the mod calls are answered; every other member throws.
package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.context.ContextManager;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.LuckPermsEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
    private record Subscription(Class<?> type, Consumer<Object> handler) {}

    /** Answers one called member by name, or returns NO to make the proxy throw. */
    private interface Answer {
        Object answer(String method, Object[] args);
    }

    private static final Object NO = new Object();
    private static final Map<UUID, Map<String, Boolean>> NODES = new ConcurrentHashMap<>();
    private static final Map<UUID, User> USERS = new ConcurrentHashMap<>();
    private static final List<Subscription> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();
    /**
     * Every QueryOptions member throws here, unlike the real query options, which carry contexts
     * and flags.
     */
    private static final QueryOptions OPTIONS = proxy(QueryOptions.class, (m, a) -> NO);
    private static final LuckPerms API = proxy(LuckPerms.class, (m, a) -> switch (m) {
        // getUser gives null for any UUID that never had a node set through setPermission, whereas
        // the real plugin also returns every loaded user, such as online players.
        case "getUserManager" -> proxy(UserManager.class, (m2, a2) ->
                m2.equals("getUser") && a2[0] instanceof UUID id ? USERS.get(id) : NO);
        case "getContextManager" -> proxy(ContextManager.class, (m2, a2) -> switch (m2) {
            case "getQueryOptions" -> a2[0] instanceof User ? Optional.of(OPTIONS) : OPTIONS;
            case "getStaticQueryOptions" -> OPTIONS;
            default -> NO;
        });
        case "getEventBus" -> proxy(EventBus.class, (m2, a2) ->
                m2.equals("subscribe") && a2.length == 2 ? subscribe((Class<?>) a2[0], (Consumer<?>) a2[1]) : NO);
        default -> NO;
    });
    private static boolean installed;

    private LuckPermsStandIn() {
    }

    /** Registers the stand-in as the API provider, as the plugin does when it enables. Idempotent. */
    public static synchronized void install() {
        if (installed) {
            return;
        }
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, API);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not register the LuckPerms stand-in", e);
        }
        installed = true;
    }

    /**
     * Sets a user's node (UNDEFINED removes it), creating the user on first use, then fires a
     * UserDataRecalculateEvent. A user is known to getUser once any node was set for them.
     */
    public static void setPermission(UUID uuid, String node, Tristate value) {
        Map<String, Boolean> nodes = NODES.computeIfAbsent(uuid, id -> new ConcurrentHashMap<>());
        if (value == Tristate.UNDEFINED) {
            nodes.remove(node);
        } else {
            nodes.put(node, value.asBoolean());
        }
        User user = USERS.computeIfAbsent(uuid, LuckPermsStandIn::newUser);
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, (m, a) -> switch (m) {
            case "getUser" -> user;
            case "getData" -> user.getCachedData();
            case "getLuckPerms" -> API;
            case "getEventType" -> UserDataRecalculateEvent.class;
            default -> NO;
        });
        for (Subscription subscription : SUBSCRIPTIONS) {
            if (subscription.type().isInstance(event)) {
                subscription.handler().accept(event);
            }
        }
    }

    private static User newUser(UUID uuid) {
        Map<String, Boolean> nodes = NODES.get(uuid);
        CachedPermissionData permissions = proxy(CachedPermissionData.class, (m, a) ->
                m.equals("checkPermission") ? Tristate.of(nodes.get((String) a[0])) : NO);
        CachedDataManager data = proxy(CachedDataManager.class, (m, a) -> m.equals("getPermissionData") ? permissions : NO);
        return proxy(User.class, (m, a) -> switch (m) {
            case "getUniqueId" -> uuid;
            case "getCachedData" -> data;
            default -> NO;
        });
    }

    @SuppressWarnings("unchecked")
    private static EventSubscription<?> subscribe(Class<?> type, Consumer<?> handler) {
        Subscription subscription = new Subscription(type, (Consumer<Object>) handler);
        SUBSCRIPTIONS.add(subscription);
        return proxy(EventSubscription.class, (m, a) -> switch (m) {
            case "close" -> {
                SUBSCRIPTIONS.remove(subscription);
                yield null;
            }
            case "isActive" -> SUBSCRIPTIONS.contains(subscription);
            case "getEventClass" -> type;
            case "getHandler" -> handler;
            default -> NO;
        });
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(LuckPermsStandIn.class.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> {
                    Object[] arguments = args == null ? new Object[0] : args;
                    switch (method.getName()) {
                        case "equals": return self == arguments[0];
                        case "hashCode": return System.identityHashCode(self);
                        case "toString": return "LuckPerms stand-in " + type.getSimpleName();
                        default: break;
                    }
                    Object result = answer.answer(method.getName(), arguments);
                    if (result == NO) {
                        throw new UnsupportedOperationException("LuckPerms stand-in: " + type.getSimpleName() + "." + method.getName());
                    }
                    return result;
                }));
    }
}

/*
 * Holds back outgoing FTB Quests payloads for each connection from when quest definitions go out
 * until the team-data request handler has run, then sends them in arrival order followed by a
 * fresh team-data sync. All state lives in one weak map keyed by the connection's packet listener,
 * and every access to it happens under the class lock. The expected order is: hold sees
 * sync_quests_message and closes the gate, beginAcknowledgement lets the team snapshot through,
 * and finishAcknowledgement opens the gate and flushes. Overflowing the queue or waiting 180 s
 * marks the connection failed and disconnects it.
 */
package uk.co.lormerix.questteamfix;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Per-connection transmission gate for FTB Quests' initial synchronization. */
public final class QuestSyncGate {
    /**
     * Up to 8,192 payloads can be held; the next quest payload after that fails the connection
     * instead of being queued.
     */
    private static final int MAX_PENDING_PACKETS = 8_192;
    /**
     * 180 seconds, which is 180,000,000,000 ns, measured from startedNanos.
     */
    private static final long MAX_WAIT_NANOS = TimeUnit.SECONDS.toNanos(180L);
    /**
     * The keys are weak, so an entry whose listener is no longer reachable can drop out even if
     * forget is never called; WeakHashMap is not thread-safe, which is why every access is inside
     * the class lock.
     */
    private static final Map<ServerGamePacketListenerImpl, Pending> STATES = new WeakHashMap<>();

    private QuestSyncGate() {
    }

    /** Returns true when a quest packet has been captured for later ordered release. */
    public static synchronized boolean hold(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation type = payload.type().id();
        // Payloads outside the ftbquests namespace are never held or counted.
        if (!type.getNamespace().equals("ftbquests")) return false;

        Pending pending = STATES.computeIfAbsent(player.connection, listener -> new Pending());
        // Once a connection has failed, every later quest payload is swallowed until forget or
        // clear removes its entry.
        if (pending.failed) return true;

        // The clock is reset only when the gate was open or no definitions had been seen, so a
        // resend while still waiting keeps the first start time and cannot stretch the limit.
        if (type.getPath().equals("sync_quests_message")) {
            // Quest definitions always pass through; they (re)start the wait and close the gate again.
            if (pending.ready || pending.startedNanos == 0L) pending.startedNanos = System.nanoTime();
            pending.ready = false;
            return false;
        }

        // An open gate passes everything; while the request handler runs, only the team-data
        // snapshot bypasses the queue and other quest payloads keep queueing behind it.
        if (pending.ready || (pending.acknowledging && type.getPath().equals("sync_team_data_message"))) {
            return false;
        }

        // With startedNanos still 0 (no definitions seen yet), only the size cap applies;
        // comparing nanoTime differences stays correct even if the raw values wrap.
        if (pending.packets.size() >= MAX_PENDING_PACKETS
            || pending.startedNanos != 0L && System.nanoTime() - pending.startedNanos >= MAX_WAIT_NANOS) {
            fail(pending);
            disconnect(player.connection);
            return true;
        }

        // The deque keeps arrival order, and finishAcknowledgement releases payloads in that
        // order.
        pending.packets.addLast(payload);
        return true;
    }

    /**
     * Must run before the team-data handler so its sync_team_data_message is not queued; it does
     * nothing on a failed connection.
     */
    public static synchronized void beginAcknowledgement(ServerPlayer player) {
        Pending pending = STATES.computeIfAbsent(player.connection, listener -> new Pending());
        if (!pending.failed) pending.acknowledging = true;
    }

    /**
     * The queue is copied and cleared under the lock and sent after it is released; because ready
     * is set first, payloads sent here pass hold without being queued again.
     */
    public static void finishAcknowledgement(ServerPlayer player) {
        List<CustomPacketPayload> payloads;
        synchronized (QuestSyncGate.class) {
            Pending pending = STATES.computeIfAbsent(player.connection, listener -> new Pending());
            if (pending.failed) return;
            pending.acknowledging = false;
            pending.ready = true;
            payloads = new ArrayList<>(pending.packets);
            pending.packets.clear();
        }
        // Held payloads go out oldest first, and the trailing team-data sync is sent only when at
        // least one payload was released.
        for (CustomPacketPayload payload : payloads) NetworkManager.sendToPlayer(player, payload);
        // Re-send the player's current team data after any released packets.
        if (!payloads.isEmpty()) NetworkManager.sendToPlayer(player, new SyncTeamDataMessage(TeamData.get(player)));
    }

    /**
     * Removing the entry lets a later connection start with a fresh, closed-gate state.
     */
    public static synchronized void forget(ServerPlayer player) {
        STATES.remove(player.connection);
    }

    public static synchronized void clear() {
        STATES.clear();
    }

    /**
     * ready and startedNanos are left unchanged; expirePending skips failed entries, so it
     * disconnects each connection once.
     */
    private static void fail(Pending pending) {
        pending.failed = true;
        pending.acknowledging = false;
        pending.packets.clear();
    }

    private static void disconnect(ServerGamePacketListenerImpl connection) {
        System.getLogger(QuestTeamFix.ID).log(System.Logger.Level.WARNING, "Disconnecting a client whose FTB quest synchronization exceeded its time or queue limit.");
        connection.disconnect(Component.literal("Your quest book could not finish synchronizing. Please reconnect. If this repeats, contact the server administrator."));
    }

    /**
     * Needed because hold checks the deadline only when a quest payload arrives, so a connection
     * that receives none would otherwise wait forever; the time limit starts only after
     * definitions have been seen.
     */
    public static void expirePending() {
        List<ServerGamePacketListenerImpl> victims = new ArrayList<>();
        synchronized (QuestSyncGate.class) {
            long now = System.nanoTime();
            for (var entry : STATES.entrySet()) {
                Pending pending = entry.getValue();
                if (!pending.ready && !pending.failed && pending.startedNanos != 0L && now - pending.startedNanos >= MAX_WAIT_NANOS) {
                    fail(pending);
                    victims.add(entry.getKey());
                }
            }
        }
        // Disconnect outside the gate's lock.
        for (ServerGamePacketListenerImpl victim : victims) disconnect(victim);
    }

    /**
     * Returns 0 for an unknown connection without creating an entry.
     */
    public static synchronized int pendingCount(ServerPlayer player) {
        Pending pending = STATES.get(player.connection);
        return pending == null ? 0 : pending.packets.size();
    }

    /**
     * ready means the gate is open, acknowledging means the request handler is running, failed is
     * terminal, and startedNanos of 0 means no definitions have been seen yet.
     */
    private static final class Pending {
        boolean ready;
        boolean acknowledging;
        boolean failed;
        long startedNanos;
        final ArrayDeque<CustomPacketPayload> packets = new ArrayDeque<>();
    }
}

package com.cyralix;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Display;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class CyraLix extends JavaPlugin implements Listener {

    // ---------- Config ----------
    private static final long DEFAULT_GOAL = 1_000_000L;
    private long goal = DEFAULT_GOAL;       // adjustable via /piggy threshold
    private static final long CAPACITY_MIN = 1_000L;        // lowest possible pop capacity
    private static final long CAPACITY_MAX = 5_000_000L;    // highest possible pop capacity
    private static final double POP_THRESHOLD_RATIO = 0.70; // risk starts at 70% full
    private static final double MAX_POP_CHANCE = 0.80;      // caps at 80% at the limit
    private static final int FEED_SLOT = 4;                 // center slot of the feed menu

    /**
     * Locale.US gives comma grouping, so 1234567 is shown as "1,234,567".
     */
    private static final NumberFormat FMT = NumberFormat.getIntegerInstance(Locale.US);

    // ---------- Feeding with blocks & items ----------
    // A fixed per-item value table: what the player earns by putting an item
    // into the feeding menu.
    private static final Map<Material, Long> VALUES = new HashMap<>();
    private static void putValue(long val, Material... mats) {
        for (Material m : mats) VALUES.put(m, val);
    }
    private static long itemValue(Material m) {
        // Anything missing from VALUES, air included, is worth 15.
        return VALUES.getOrDefault(m, 15L); // default fallback for anything not listed
    }

    // ---------- State ----------
    private boolean active = false;
    private long balance = 0;
    private Player owner;
    private Pig currentPig;             // the active piggy bank
    private TextDisplay valueLabel;
    private long fill = 0;              // value currently stored in the pig
    private long capacity = 0;          // this pig's secret pop threshold
    private int cycleCount = 0;

    private long lastSquealMillis = 0;

    private BukkitTask hudTask;
    private Inventory openFeedGui;
    private final Random random = new Random();

    // Marker for the feeding-menu inventory so clicks/closes/drags in it can
    // be handled without ever touching other inventories (chests, the
    // player's own inventory, etc.).
    private static class FeedGuiHolder implements InventoryHolder {
        /**
         * The holder only serves as an instanceof marker. Nothing here calls getInventory on it.
         */
        public Inventory getInventory() { return null; }
    }

    // PDC marker for inventory lore entries appended/updated by the pricing
    // display. Used to detect and overwrite our own previous lore on the same
    // item instead of stacking duplicate price lines.
    private final NamespacedKey priceTagKey = new NamespacedKey(this, "piggy_priced");

    // Adds (or updates) a "$X each / Subtotal: $Y" lore pair on every item in
    // the player's inventory, using the same price table as the feeding menu.
    // Runs on every HUD tick so it follows changing stack sizes.
    private void refreshInventoryPricing(Player p) {
        PlayerInventory inv = p.getInventory();
        // The subtotal counts every stack of a material, so those stacks carry the same lore and
        // still stack with each other.
        Map<Material, Long> amounts = new HashMap<>();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) amounts.merge(item.getType(), (long) item.getAmount(), Long::sum);
        }
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            ItemMeta meta = item.getItemMeta();
            if (meta == null) continue;

            // Unlisted materials fall back to 15, so every item gets a price line.
            long unit = itemValue(item.getType());
            // A lone full stack of 64 STONE shows 75 each and a subtotal of 4,800.
            long subtotal = unit * amounts.get(item.getType());
            Component unitLine = Component.text("$" + FMT.format(unit) + " each")
                    .color(NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false);
            Component subtotalLine = Component.text("Subtotal: $" + FMT.format(subtotal))
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.ITALIC, false);

            List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();
            boolean tagged = meta.getPersistentDataContainer().has(priceTagKey, PersistentDataType.BYTE);

            // This relies on our pair still being the last two lore lines. Only those two
            // positions are overwritten.
            if (tagged && lore.size() >= 2) {
                // Overwrite our own previous pair in place so the line stays put.
                lore.set(lore.size() - 2, unitLine);
                lore.set(lore.size() - 1, subtotalLine);
            } else {
                lore.add(unitLine);
                lore.add(subtotalLine);
                // The tag is set only on the first append, so later ticks take the overwrite
                // branch instead of stacking more pairs.
                meta.getPersistentDataContainer().set(priceTagKey, PersistentDataType.BYTE, (byte) 1);
            }

            meta.lore(lore);
            item.setItemMeta(meta);
            inv.setItem(i, item);
        }
    }

    // Removes the pair of price lore lines again, so no stale lines are left
    // behind when the challenge stops or is won.
    private void clearInventoryPricing(Player p) {
        PlayerInventory inv = p.getInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            ItemMeta meta = item.getItemMeta();
            if (meta == null) continue;
            if (!meta.getPersistentDataContainer().has(priceTagKey, PersistentDataType.BYTE)) continue;

            List<Component> lore = meta.hasLore() ? new ArrayList<>(meta.lore()) : new ArrayList<>();
            // Drops the last two lines, which are our pair. With fewer than two lines, all lore is
            // cleared.
            if (lore.size() >= 2) {
                lore.remove(lore.size() - 1);
                lore.remove(lore.size() - 1);
            } else {
                lore.clear();
            }
            // An emptied lore list is set to null so the item has no lore left at all.
            meta.lore(lore.isEmpty() ? null : lore);
            meta.getPersistentDataContainer().remove(priceTagKey);
            item.setItemMeta(meta);
            inv.setItem(i, item);
        }
    }

    // ---------- Lifecycle ----------

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);

        getCommand("piggy").setExecutor((sender, cmd, label, args) -> {
            // With no arguments the sub-command is empty, which falls through to the usage
            // message.
            String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
            switch (sub) {
                case "start" -> {
                    if (sender instanceof Player p) start(p);
                    else sender.sendMessage("§7Only a player can start this.");
                }
                case "stop" -> stop();
                case "threshold" -> {
                    if (args.length < 2) {
                        sender.sendMessage("§7Current threshold: §e$" + FMT.format(goal));
                    } else {
                        try {
                            long value = Long.parseLong(args[1]);
                            // goal is the divisor in updateHud and the win target, so zero and
                            // negatives are rejected.
                            if (value <= 0) {
                                sender.sendMessage("§cThreshold must be a positive number.");
                            } else {
                                // Takes effect immediately for the HUD and the next checkWin. It
                                // is kept only in this field, starting from DEFAULT_GOAL.
                                goal = value;
                                sender.sendMessage("§7Threshold set to §e$" + FMT.format(goal) + "§7.");
                            }
                        } catch (NumberFormatException e) {
                            sender.sendMessage("§cUsage: /piggy threshold <amount>");
                        }
                    }
                }
                default -> sender.sendMessage("§7Use §f/piggy start§7, §f/piggy stop§7, or §f/piggy threshold <amount>§7.");
            }
            return true;
        });
    }

    @Override
    public void onDisable() {
        stopTasks();
        removePig();
        if (owner != null) clearInventoryPricing(owner);
        // Unregisters this plugin's listeners on shutdown.
        HandlerList.unregisterAll(this);
    }

    private void start(Player p) {
        // Clears any previous pig so a repeated start never leaves two pigs behind.
        removePig(); // clear any old one first
        active = true;
        owner = p;
        balance = 0;
        cycleCount = 0;
        spawnNewPig(p.getLocation());
        // The old timer is cancelled before a new one is scheduled, so only one tick loop ever
        // runs.
        stopTasks();
        // Runs with no initial delay and then every 5 ticks, four times a second at 20 ticks per
        // second.
        hudTask = getServer().getScheduler().runTaskTimer(this, this::tick, 0, 5L);
        broadcast("§d§l🐷 PIGGY BANK STARTED! §r§7Right-click your pig to open its feed slot — drop in blocks or items, hover to see their value, close the menu to feed it. Sneak + right-click to smash it open early. Goal: §e§l$" + FMT.format(goal));
    }

    private void stop() {
        active = false;
        stopTasks();
        removePig();
        // Blanks the action bar, which would otherwise keep showing the last HUD line.
        getServer().getOnlinePlayers().forEach(p -> p.sendActionBar(Component.empty()));
        // Runs before owner is set to null, because the owner's inventory is needed to strip the
        // price lines.
        if (owner != null) clearInventoryPricing(owner);
        openFeedGui = null;
        broadcast("§7Piggy Bank Challenge stopped. Final savings: §e$" + FMT.format(balance)
                + "§7 across §f" + cycleCount + "§7 cycles.");
        owner = null;
    }

    private void stopTasks() {
        if (hudTask != null) { hudTask.cancel(); hudTask = null; }
    }

    private void removePig() {
        if (currentPig != null && !currentPig.isDead()) currentPig.remove();
        if (valueLabel != null && !valueLabel.isDead()) valueLabel.remove();
        currentPig = null;
        valueLabel = null;
    }

    // ---------- Pig spawning ----------

    private void spawnNewPig(Location loc) {
        // Log-uniform pop capacity between CAPACITY_MIN and CAPACITY_MAX, so
        // every order of magnitude is equally likely.
        double minLog = Math.log(CAPACITY_MIN);
        double maxLog = Math.log(CAPACITY_MAX);
        // ln(1,000) ≈ 6.91 and ln(5,000,000) ≈ 15.42, so a roll of 0.5 gives exp(11.17) ≈ 70,711,
        // the geometric mean of the two bounds.
        capacity = Math.round(Math.exp(minLog + random.nextDouble() * (maxLog - minLog)));
        fill = 0;
        // Counted on every spawn, including the first, so the first pig is cycle #1.
        cycleCount++;
        World world = loc.getWorld();
        if (world == null) return;
        currentPig = createPigEntity(loc);
        if (currentPig == null) return;
        AttributeInstance scaleAttr = currentPig.getAttribute(Attribute.SCALE);
        // 0.6 matches what updatePigScale produces for a fill of 0.
        if (scaleAttr != null) scaleAttr.setBaseValue(0.6); // start skinny

        valueLabel = createValueLabel(loc);
        // The label rides on the pig so it follows it around.
        currentPig.addPassenger(valueLabel);
        updateValueLabel();
        // Resets the squeal timer so a fresh pig waits a full interval before its first squeal.
        lastSquealMillis = System.currentTimeMillis();
    }

    private Pig createPigEntity(Location loc) {
        World world = loc.getWorld();
        if (world == null) return null;

        // Persistent and never removed when far away, so ordinary unloads
        // don't clean it up mid-run.
        return world.spawn(loc, Pig.class, p -> {
            p.customName(Component.text("🐷 Piggy Bank").color(NamedTextColor.LIGHT_PURPLE));
            p.setCustomNameVisible(false); // label is a separate TextDisplay entity
            p.setInvulnerable(true);
            p.setPersistent(true);
            p.setSilent(true); // we play our own sounds
            p.setAdult();
            p.setAgeLock(true);
            p.setRemoveWhenFarAway(false);
        });
    }

    private TextDisplay createValueLabel(Location loc) {
        World world = loc.getWorld();
        return world.spawn(loc.clone().add(0, 1.3, 0), TextDisplay.class, td -> {
            td.setBillboard(Display.Billboard.CENTER);
            td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            td.setShadowed(true);
            td.setSeeThrough(true);
            td.setDefaultBackground(false);
            // The label is not persistent. A new one is created on every spawn and relocation.
            td.setPersistent(false);
        });
    }

    // Respawns the pig and its label at the given location, keeping the
    // current fill and scale.
    private void relocatePig(Location loc) {
        if (currentPig == null) return;
        World world = loc.getWorld();
        if (world == null) return;
        // fill and capacity are left untouched, so a relocated pig keeps its stored value and its
        // pop risk.
        currentPig.remove();
        if (valueLabel != null && !valueLabel.isDead()) valueLabel.remove();
        currentPig = createPigEntity(loc);
        if (currentPig == null) return;
        valueLabel = createValueLabel(loc);
        currentPig.addPassenger(valueLabel);
        updatePigScale();
        updateValueLabel();
    }

    private void updateValueLabel() {
        if (valueLabel == null || valueLabel.isDead()) return;
        Component text = Component.text("$" + FMT.format(fill)).color(NamedTextColor.GREEN)
                .decoration(TextDecoration.BOLD, true)
                .append(Component.newline())
                .append(Component.text("🐷 Piggy Bank").color(NamedTextColor.LIGHT_PURPLE));
        valueLabel.text(text);
    }

    // ---------- Feed GUI ----------

    @EventHandler
    public void onInteractPig(PlayerInteractEntityEvent event) {
        if (currentPig == null || !event.getRightClicked().equals(currentPig)) return;
        // Fires once per hand — ignore the off-hand duplicate.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Cancelled for every player, so no vanilla interaction ever reaches the bank pig.
        event.setCancelled(true);
        // Only the owner of an active run may feed or smash.
        if (!active || owner == null || !event.getPlayer().equals(owner)) return;
        if (event.getPlayer().isSneaking()) {
            popPig(true); // manual early-out smash
        } else {
            openFeedGui(event.getPlayer());
        }
    }

    // The piggy bank never takes damage.
    @EventHandler
    public void onDamagePig(EntityDamageEvent event) {
        if (currentPig != null && event.getEntity().equals(currentPig)) {
            event.setCancelled(true);
        }
    }

    private void openFeedGui(Player p) {
        Inventory inv = getServer().createInventory(new FeedGuiHolder(), 9,
                Component.text("🐷 Feed the Piggy Bank"));
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.displayName(Component.text(" ").decoration(TextDecoration.ITALIC, false));
        filler.setItemMeta(fillerMeta);
        for (int i = 0; i < 9; i++) {
            if (i != FEED_SLOT) inv.setItem(i, filler);
        }
        openFeedGui = inv;
        p.openInventory(inv);
        // Make sure each inventory item's stack value is shown in its own lore
        // before the player even starts dropping anything in.
        refreshInventoryPricing(p);
    }

    // Only the one feed slot accepts anything — everything else in the menu
    // is locked. Items are fed by clicking the cursor stack onto the feed
    // slot or by shift-clicking a stack in the player's inventory.
    @EventHandler
    public void onFeedGuiClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof FeedGuiHolder)) return;
        // A menu left open after a stop or a win is locked and feeds nothing.
        if (!active) { event.setCancelled(true); return; }
        // Distinguishes the nine-slot feed menu from the player's inventory, which is shown below
        // it in the same view.
        boolean clickedTop = (event.getClickedInventory() != null
                && event.getClickedInventory().equals(event.getInventory()));
        if (clickedTop) {
            // The filler panes can never be taken or moved.
            if (event.getSlot() != FEED_SLOT) { event.setCancelled(true); return; }
            // The cursor stack is consumed and fed straight away.
            event.setCancelled(true);
            ItemStack cursor = event.getCursor();
            if (cursor == null || cursor.getType().isAir()) return;
            // The whole cursor stack is valued at unit price times amount, for example 16
            // IRON_INGOT give 112,000.
            long value = itemValue(cursor.getType()) * cursor.getAmount();
            // The cursor is emptied before feed runs, so the stack is consumed even if feeding
            // pops the pig.
            event.getWhoClicked().setItemOnCursor(null);
            feed(value);
            return;
        }
        // In the player's own inventory, a shift-click feeds the whole stack;
        // other clicks there behave normally.
        if (event.isShiftClick()) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType().isAir()) return;
            // The click is cancelled and the slot cleared by hand, so the stack never moves into
            // the feed menu.
            event.setCancelled(true);
            long value = itemValue(clicked.getType()) * clicked.getAmount();
            event.getClickedInventory().setItem(event.getSlot(), null);
            feed(value);
        }
    }

    @EventHandler
    public void onFeedGuiDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof FeedGuiHolder) {
            // Every drag touching the feed menu is refused, because only single clicks are
            // converted into value.
            event.setCancelled(true);
        }
    }

    // The feed slot has no inventory state to reconcile on close — whatever
    // was in it has already been converted and consumed by feed(). This
    // exists purely to drop our reference so nothing else acts on a closed
    // inventory.
    @EventHandler
    public void onFeedGuiClose(InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof FeedGuiHolder) {
            openFeedGui = null;
        }
    }

    // All feeding lands here — a positive $ value converted from items the
    // player put into the feed GUI. Goes into whichever pig is currently on
    // screen; any overflow past its capacity pops it outright.
    private void feed(long value) {
        // Non-positive values are ignored.
        if (value <= 0) return;
        // There is no pig between a pop and the respawn. Value fed in that gap goes straight into
        // the balance with no pop risk.
        if (currentPig == null) {
            balance += value;
            if (owner != null) {
                owner.sendMessage("§d🐷 §7No pig right now — §a$" + FMT.format(value) + " §7banked directly.");
                owner.playSound(owner.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
            }
            checkWin();
            return;
        }
        fill += value;
        updateValueLabel();
        feedEffect();
        if (owner != null) owner.sendMessage("§d🐷 §7Fed §a$" + FMT.format(value) + "§7.");

        // Reaching capacity always pops, before any roll is made, so the ratio below is always
        // under 1.
        if (fill >= capacity) {
            popPig(false);
            return;
        }
        // Pop chance only starts climbing above the threshold ratio, and
        // scales from 0% there to MAX_POP_CHANCE at the capacity ceiling.
        double ratio = (double) fill / capacity;
        if (ratio >= POP_THRESHOLD_RATIO) {
            // Worked example: at 85% full the chance is (0.85 - 0.70) / 0.30 * 0.80 = 0.40. It is
            // 0 at exactly 70% and approaches 0.80 just below capacity.
            double chance = (ratio - POP_THRESHOLD_RATIO) / (1.0 - POP_THRESHOLD_RATIO) * MAX_POP_CHANCE;
            if (random.nextDouble() < chance) popPig(false);
            else updatePigScale();
        } else {
            updatePigScale();
        }
    }

    private void feedEffect() {
        if (currentPig == null) return;
        Location loc = currentPig.getLocation().add(0, 1.0, 0);
        World world = loc.getWorld();
        if (world == null) return;
        world.spawnParticle(Particle.HAPPY_VILLAGER, loc, 6, 0.3, 0.3, 0.3, 0);
        world.playSound(loc, Sound.ENTITY_PIG_STEP, 0.6f, 1.6f);
        if (owner != null) owner.playSound(owner.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
    }

    // The pig grows with the log10 of its fill, capped at 4x.
    private void updatePigScale() {
        if (currentPig == null) return;
        AttributeInstance scaleAttr = currentPig.getAttribute(Attribute.SCALE);
        if (scaleAttr == null) return;
        // Fill 0 gives 0.6, the spawn scale. Fill 999 gives 0.6 + 3 * 0.5 = 2.1. The 4.0 cap only
        // takes effect past a fill of about 6.3 million, which is above CAPACITY_MAX.
        double scale = 0.6 + Math.log10(Math.max(0L, fill) + 1L) * 0.5;
        scaleAttr.setBaseValue(Math.min(scale, 4.0));
    }

    // ---------- Squealing + following ----------

    private boolean spinning = false; // True while the pop spin animation is running

    // Minimum time between two squeals.
    private static final long SQUEAL_INTERVAL_MILLIS = 2500;

    static {
        putValue(15L, Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.MYCELIUM,
                Material.PODZOL);
        putValue(30L, Material.GRAVEL, Material.SAND, Material.RED_SAND);
        putValue(45L, Material.CLAY, Material.SANDSTONE, Material.RED_SANDSTONE);
        putValue(75L, Material.STONE, Material.COBBLESTONE, Material.STONE_BRICKS, Material.DEEPSLATE,
                Material.COBBLED_DEEPSLATE);
        putValue(90L, Material.ANDESITE, Material.DIORITE, Material.GRANITE);
        putValue(120L, Material.OAK_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG, Material.SPRUCE_LOG, Material.DARK_OAK_LOG,
                Material.ACACIA_LOG, Material.MANGROVE_LOG, Material.CHERRY_LOG, Material.OAK_PLANKS,
                Material.BIRCH_PLANKS, Material.JUNGLE_PLANKS, Material.SPRUCE_PLANKS, Material.DARK_OAK_PLANKS,
                Material.ACACIA_PLANKS, Material.OAK_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES,
                Material.SPRUCE_LEAVES, Material.DARK_OAK_LEAVES, Material.ACACIA_LEAVES, Material.MANGROVE_LEAVES,
                Material.CHERRY_LEAVES, Material.AZALEA_LEAVES);
        putValue(150L, Material.ICE, Material.SNOW_BLOCK, Material.POWDER_SNOW, Material.PACKED_ICE, Material.BLUE_ICE);
        putValue(225L, Material.MAGMA_BLOCK, Material.BASALT, Material.BLACKSTONE, Material.NETHERRACK, Material.END_STONE);
        putValue(300L, Material.PRISMARINE, Material.SEA_LANTERN);
        putValue(1500L, Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE, Material.COAL_BLOCK, Material.COAL, Material.REDSTONE,
                Material.QUARTZ, Material.RAW_COPPER);
        putValue(5000L, Material.RAW_IRON, Material.RAW_GOLD);
        putValue(2250L, Material.COPPER_INGOT, Material.AMETHYST_SHARD, Material.LAPIS_LAZULI);
        putValue(7000L, Material.IRON_INGOT);
        putValue(3750L, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE, Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE);
        putValue(6000L, Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE);
        putValue(9000L, Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE, Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
                Material.GOLD_INGOT);
        putValue(15000L, Material.NETHER_QUARTZ_ORE, Material.NETHER_GOLD_ORE);
        putValue(75000L, Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE, Material.EMERALD_ORE,
                Material.DEEPSLATE_EMERALD_ORE, Material.ANCIENT_DEBRIS, Material.DIAMOND, Material.EMERALD);
        putValue(30000L, Material.GLOWSTONE, Material.SHROOMLIGHT);
        putValue(45000L, Material.OBSIDIAN, Material.CRYING_OBSIDIAN);
        putValue(225000L, Material.DIAMOND_BLOCK, Material.IRON_BLOCK);
        putValue(300000L, Material.EMERALD_BLOCK, Material.GOLD_BLOCK);
        putValue(450000L, Material.NETHERITE_SCRAP, Material.NETHERITE_INGOT);
        putValue(750000L, Material.BEACON);
        putValue(1125000L, Material.NETHERITE_BLOCK);
        putValue(1500000L, Material.NETHER_STAR, Material.TOTEM_OF_UNDYING, Material.ENCHANTED_GOLDEN_APPLE);
        putValue(3750000L, Material.DRAGON_EGG);
        putValue(7500000L, Material.BEDROCK);
        putValue(15L, Material.FARMLAND, Material.DIRT_PATH, Material.MUD, Material.MUDDY_MANGROVE_ROOTS, Material.PACKED_MUD,
                Material.MOSS_BLOCK, Material.SOUL_SAND, Material.SOUL_SOIL, Material.HAY_BLOCK, Material.SPONGE,
                Material.WET_SPONGE, Material.SHORT_GRASS, Material.TALL_GRASS, Material.FERN, Material.LARGE_FERN,
                Material.DEAD_BUSH, Material.SEAGRASS, Material.TALL_SEAGRASS, Material.KELP, Material.KELP_PLANT,
                Material.BAMBOO, Material.BAMBOO_SAPLING, Material.SUGAR_CANE, Material.VINE, Material.GLOW_LICHEN,
                Material.LILY_PAD, Material.MOSS_CARPET, Material.COBWEB, Material.SCAFFOLDING, Material.CHORUS_PLANT,
                Material.CHORUS_FLOWER, Material.NETHER_SPROUTS, Material.WARPED_ROOTS, Material.CRIMSON_ROOTS,
                Material.TWISTING_VINES, Material.TWISTING_VINES_PLANT, Material.WEEPING_VINES,
                Material.WEEPING_VINES_PLANT, Material.SUNFLOWER, Material.LILAC, Material.ROSE_BUSH, Material.PEONY,
                Material.ALLIUM, Material.AZURE_BLUET, Material.BLUE_ORCHID, Material.CORNFLOWER, Material.DANDELION,
                Material.LILY_OF_THE_VALLEY, Material.ORANGE_TULIP, Material.PINK_TULIP, Material.RED_TULIP,
                Material.WHITE_TULIP, Material.OXEYE_DAISY, Material.POPPY, Material.WITHER_ROSE, Material.TORCHFLOWER,
                Material.PITCHER_PLANT, Material.BROWN_MUSHROOM, Material.RED_MUSHROOM, Material.SEA_PICKLE,
                Material.OAK_SAPLING, Material.BIRCH_SAPLING, Material.JUNGLE_SAPLING, Material.SPRUCE_SAPLING,
                Material.DARK_OAK_SAPLING, Material.ACACIA_SAPLING, Material.CHERRY_SAPLING,
                Material.MANGROVE_PROPAGULE, Material.AZALEA, Material.FLOWERING_AZALEA, Material.WHEAT,
                Material.CARROTS, Material.POTATOES, Material.BEETROOTS, Material.NETHER_WART, Material.MELON_STEM,
                Material.PUMPKIN_STEM, Material.ATTACHED_MELON_STEM, Material.ATTACHED_PUMPKIN_STEM,
                Material.BIG_DRIPLEAF, Material.SMALL_DRIPLEAF, Material.SPORE_BLOSSOM, Material.HANGING_ROOTS);
    }

    // An automatic pop loses the whole fill. A manual smash plays a short
    // spin animation and then pays out a random share of the fill.
    private void popPig(boolean manual) {
        // The spinning flag blocks a second smash or pop while the animation is still running.
        if (currentPig == null || spinning) return;
        if (!manual) {
            resolvePop(false, fill, 0, currentPig.getLocation());
            return;
        }
        long stored = fill;
        // The payout is uniform between 0 and the current fill, so a smash keeps half the fill on
        // average.
        long finalPayout = stored <= 0 ? 0 : Math.round(random.nextDouble() * stored);
        Location spinLoc = currentPig.getLocation().clone();
        World world = spinLoc.getWorld();
        spinning = true;
        // The pig is removed before the spin starts. Feeding during the animation therefore finds
        // no pig and banks directly, and popPig cannot run again on it.
        removePig();
        if (world == null) {
            spinning = false;
            resolvePop(true, stored, finalPayout, spinLoc);
            return;
        }
        TextDisplay spinDisplay = world.spawn(spinLoc.clone().add(0, 1.3, 0), TextDisplay.class, td -> {
            td.setBillboard(Display.Billboard.CENTER);
            td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            td.setShadowed(true);
            td.setSeeThrough(true);
            td.setDefaultBackground(false);
            td.setPersistent(false);
            td.setTransformation(new Transformation(new Vector3f(0f, 0f, 0f),
                    new AxisAngle4f(0f, 0f, 0f, 0f), new Vector3f(0.85f, 0.85f, 0.85f),
                    new AxisAngle4f(0f, 0f, 0f, 0f)));
        });
        // 15 frames at one every 2 ticks make 30 ticks, about 1.5 seconds at 20 ticks per second.
        int totalUpdates = 15;
        new BukkitRunnable() {
            int i = 0;

            @Override
            public void run() {
                i++;
                // The last frames settle on the real payout.
                long shown = i >= totalUpdates - 2 ? finalPayout
                        : (stored <= 0 ? 0 : Math.round(random.nextDouble() * stored));
                spinDisplay.text(Component.text("🎰 $" + FMT.format(shown)).color(NamedTextColor.YELLOW)
                        .decoration(TextDecoration.BOLD, true));
                // The click pitch rises from 0.73 on frame 1 to 1.15 on frame 15.
                world.playSound(spinLoc, Sound.BLOCK_LEVER_CLICK, 1.0f, 0.7f + i * 0.03f);
                if (i >= totalUpdates) {
                    cancel();
                    spinDisplay.remove();
                    spinning = false;
                    resolvePop(true, stored, finalPayout, spinLoc);
                }
            }
        }.runTaskTimer(this, 0L, 2L);
    }

    private void resolvePop(boolean manual, long stored, long payout, Location loc) {
        // An automatic pop passes a payout of 0, so the whole fill counts as lost.
        long lost = stored - payout;
        World world = loc.getWorld();
        // A smash counts as lucky when it keeps at least half of the fill.
        boolean lucky = manual && stored > 0 && (double) payout / stored >= 0.5;
        if (world != null) {
            world.spawnParticle(Particle.EXPLOSION, loc, 3);
            if (lucky) {
                world.spawnParticle(Particle.HAPPY_VILLAGER, loc, 25, 0.6, 0.6, 0.6, 0);
                world.playSound(loc, Sound.ENTITY_PIG_DEATH, 1.5f, 0.8f);
                world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.3f);
            } else {
                world.spawnParticle(Particle.SMOKE, loc, 25, 0.6, 0.6, 0.6, 0.05);
                world.playSound(loc, Sound.ENTITY_PIG_DEATH, 1.5f, 0.6f);
                world.playSound(loc, Sound.ENTITY_VILLAGER_NO, 1.0f, 0.7f);
            }
        }
        if (manual) {
            if (payout > 0) showGain(loc, payout);
            String pctText = stored <= 0 ? "0"
                    : String.format(Locale.US, "%.0f", (double) payout / stored * 100.0);
            broadcast("§d🐷 Piggy Bank smashed open! §r§7Rolled §e" + pctText
                    + "%§7 of the §f$" + FMT.format(stored) + " §7inside — §a+$"
                    + FMT.format(payout) + " §7saved. Running total: §e$" + FMT.format(balance + payout)
                    + " §7(cycle #" + cycleCount + ")");
        } else {
            showLoss(loc, lost);
            broadcast("§d🐷 Piggy Bank §l§4POPPED§r§d! §r§cLost §f$"
                    + FMT.format(lost) + " §c— should've smashed it early. §7(cycle #" + cycleCount + ")");
        }
        // Clear the pig and credit the balance before checkWin, so a winning smash is counted.
        // checkWin may set active to false, which skips the respawn below.
        removePig();
        balance += payout;
        fill = 0;
        capacity = 0;
        checkWin();
        if (active) {
            // The respawn waits 30 ticks. active and the owner's online state are checked again
            // because a stop, a win or a logout can happen during the wait.
            getServer().getScheduler().runTaskLater(this, () -> {
                if (active && owner != null && owner.isOnline()) {
                    spawnNewPig(owner.getLocation());
                    broadcast("§d🐷 A fresh, skinny piggy bank has arrived. Keep feeding it!");
                }
            }, 30L);
        }
    }

    private void showGain(Location loc, long earned) {
        showFloatingText(loc, "+$" + FMT.format(earned), NamedTextColor.GREEN);
    }

    private void showLoss(Location loc, long lost) {
        showFloatingText(loc, "POPPED! -$" + FMT.format(lost), NamedTextColor.RED);
    }

    // Short-lived floating text above the given location.
    private void showFloatingText(Location loc, String message, NamedTextColor color) {
        Location spawnLoc = loc.clone().add(0, 1.5, 0);
        World world = spawnLoc.getWorld();
        if (world == null) return;
        Component text = Component.text(message).color(color).decoration(TextDecoration.BOLD, true);
        TextDisplay display = world.spawn(spawnLoc, TextDisplay.class, td -> {
            td.text(text);
            td.setBillboard(Display.Billboard.CENTER);
            td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
            td.setShadowed(true);
            td.setSeeThrough(true);
            td.setDefaultBackground(false);
            td.setPersistent(false);
            td.setTransformation(new Transformation(new Vector3f(0f, 0f, 0f),
                    new AxisAngle4f(0f, 0f, 0f, 0f), new Vector3f(0.7f, 0.7f, 0.7f),
                    new AxisAngle4f(0f, 0f, 0f, 0f)));
        });
        // The floating text removes itself after 30 ticks.
        getServer().getScheduler().runTaskLater(this, display::remove, 30L);
    }

    private void tick() {
        if (!active) return;
        updateSqueal();
        followOwner();
        updateHud();
        if (owner != null) refreshInventoryPricing(owner);
    }

    private void updateSqueal() {
        if (currentPig == null || currentPig.isDead()) return;
        long now = System.currentTimeMillis();
        // Squeals at most once every SQUEAL_INTERVAL_MILLIS, even though tick runs every 5 ticks.
        if (now - lastSquealMillis < SQUEAL_INTERVAL_MILLIS) return;
        lastSquealMillis = now;
        World world = currentPig.getWorld();
        world.playSound(currentPig.getLocation(), Sound.ENTITY_PIG_AMBIENT, 1.3f, 1.0f);
    }

    private void followOwner() {
        if (currentPig == null || currentPig.isDead() || owner == null || !owner.isOnline()) return;

        // distanceSquared only works within one world, so a world change is handled first by
        // respawning the pig next to the owner.
        if (!currentPig.getWorld().equals(owner.getWorld())) {
            relocatePig(owner.getLocation());
            return;
        }

        double distSq = currentPig.getLocation().distanceSquared(owner.getLocation());
        if (distSq > 400) { // 20^2
            // Too far to walk — respawn the pig next to the owner.
            relocatePig(owner.getLocation());
        } else if (distSq > 100) { // 10^2
            // Walk back towards the owner.
            currentPig.getPathfinder().moveTo(owner.getLocation(), 1.3);
        }
        // else: close enough already — don't wiggle around the player
    }

    // ---------- HUD + win ----------

    private void updateHud() {
        // Clamped to 0..1. A balance of 350,000 against 1,000,000 fills 3 of the 10 segments.
        double pct = Math.max(0.0, Math.min(1.0, balance / (double) goal));
        int filled = (int) (pct * 10);
        StringBuilder bar = new StringBuilder("§d");
        for (int i = 0; i < 10; i++) bar.append(i < filled ? "█" : "§7░");
        String hud = "§e$" + FMT.format(balance) + " §r" + bar + " §a$" + FMT.format(goal)
                + " §7| §fCycle #" + cycleCount;
        for (Player p : getServer().getOnlinePlayers()) {
            p.sendActionBar(Component.text(hud));
        }
    }

    private void checkWin() {
        // Reaching the goal exactly counts as a win.
        if (balance >= goal) triggerWin();
    }

    private void triggerWin() {
        // Clearing active stops tick at once and keeps resolvePop from scheduling another pig.
        active = false;
        stopTasks();
        removePig();
        if (owner != null) clearInventoryPricing(owner);
        broadcast("§6§l★ $" + FMT.format(balance) + " SAVED ACROSS " + cycleCount + " PIGGY BANKS! ★");
        getServer().getOnlinePlayers().forEach(p -> {
            p.sendTitle("§6§l$" + FMT.format(goal) + "!", "§d§lPIGGY BANK MASTER!", 5, 100, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        });
    }

    private void broadcast(String msg) {
        getServer().broadcast(Component.text(msg));
    }
}

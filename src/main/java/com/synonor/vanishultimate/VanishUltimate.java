/*
 * Plugin entry point: it builds the three components in dependency order, starts the
 * once-per-second timer, restores saved vanish state, registers listeners and, one tick later, the
 * /vanish command, then saves vanish state again on shutdown.
 */
package com.synonor.vanishultimate;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class VanishUltimate extends JavaPlugin {

    public static final MiniMessage mm = MiniMessage.miniMessage();

    private DataManager dataManager;
    private VanishManager vanishManager;
    private VanishTimer vanishTimer;

    @Override
    public void onEnable() {
        // 1. Olması gereken bileşenleri başlat
        dataManager = new DataManager(this);
        // Creation order matters: VanishManager's constructor caches getDataManager and
        // getVanishTimer, which would still be null if it were built first.
        vanishTimer = new VanishTimer(this);
        vanishManager = new VanishManager(this);

        // 2. Başlayan görevleri ve yükleme işlemlerini yap
        vanishTimer.runTaskTimer(this, 0L, 20L);
        // Must follow VanishManager's creation, since loading hands the UUIDs to it through
        // getVanishManager.
        dataManager.loadVanishData();

        // 3. Olay dinleyicilerini kaydet
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        // 4. Komutu en son kaydet
        // Bu işlemi 1 tick sonraya ertele.
        getServer().getScheduler().runTaskLater(this, () -> {
            // getCommand returns null when plugin.yml declares no vanish command, which is logged
            // below.
            PluginCommand vanishCommand = getCommand("vanish");
            if (vanishCommand != null) {
                VanishCommand commandExecutor = new VanishCommand(this);
                vanishCommand.setExecutor(commandExecutor);
                vanishCommand.setTabCompleter(commandExecutor);
            } else {
                getLogger().severe("'vanish' komutu kaydedilemedi! Lütfen plugin.yml dosyasını kontrol edin.");
            }
        }, 1L); // 1 tick (saniyenin 1/20'si) gecikme

        getComponentLogger().info(mm.deserialize("<dark_purple>VanishUltimate Enabled"));
    }

    @Override
    public void onDisable() {
        // dataManager is still null if onEnable did not get far enough to create it.
        if (dataManager != null) {
            dataManager.saveVanishData();
        }
        getLogger().info("VanishUltimate başarıyla devre dışı bırakıldı!");
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public VanishManager getVanishManager() {
        return vanishManager;
    }

    public VanishTimer getVanishTimer() {
        return vanishTimer;
    }
}

/*
 * Bootstraps the plugin. onEnable builds the managers, and if the database cannot be initialized
 * it disables the plugin and stops early. Otherwise it registers the three commands and three
 * listeners, then loads areas, claims, requests and trust data. A static instance plus one getter
 * per manager let other classes reach the shared state. onDisable saves areas, claims and
 * requests, then closes the database, skipping any manager that was never created. reload rebuilds
 * only the configuration and message managers before loading the data again.
 */
package com.vellerio.plugins.plotrequest;

import com.vellerio.plugins.plotrequest.commands.AdminClaimCommand;
import com.vellerio.plugins.plotrequest.commands.AdminClaimTabCompleter;
import com.vellerio.plugins.plotrequest.commands.ClaimCommand;
import com.vellerio.plugins.plotrequest.commands.ClaimTabCompleter;
import com.vellerio.plugins.plotrequest.commands.SetAreaCommand;
import com.vellerio.plugins.plotrequest.commands.SetAreaTabCompleter;
import com.vellerio.plugins.plotrequest.database.DatabaseManager;
import com.vellerio.plugins.plotrequest.listeners.AdminToolListener;
import com.vellerio.plugins.plotrequest.listeners.ClaimEnterLeaveListener;
import com.vellerio.plugins.plotrequest.listeners.ProtectionListener;
import com.vellerio.plugins.plotrequest.managers.AreaManager;
import com.vellerio.plugins.plotrequest.managers.ClaimManager;
import com.vellerio.plugins.plotrequest.managers.ConfigManager;
import com.vellerio.plugins.plotrequest.managers.MessageManager;
import com.vellerio.plugins.plotrequest.managers.PermissionManager;
import com.vellerio.plugins.plotrequest.managers.RequestManager;
import com.vellerio.plugins.plotrequest.managers.TrustManager;
import com.vellerio.plugins.plotrequest.utils.ClaimTeleport;
import com.vellerio.plugins.plotrequest.utils.FoliaScheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for PlotRequest
 */
public class PlotRequest extends JavaPlugin {

    /**
     * Set at the very start of onEnable, before any manager is constructed, so getInstance already
     * returns this plugin while they are being built; as a static field it is null until the first
     * enable.
     */
    private static PlotRequest instance;

    // Managers
    private ConfigManager configManager;
    private MessageManager messageManager;
    private DatabaseManager databaseManager;
    private PermissionManager permissionManager;
    private AreaManager areaManager;
    private ClaimManager claimManager;
    private RequestManager requestManager;
    private TrustManager trustManager;
    private FoliaScheduler foliaScheduler;
    private ClaimTeleport claimTeleport;

    @Override
    public void onEnable() {
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize managers in correct order
        this.configManager = new ConfigManager(this);
        this.messageManager = new MessageManager(this);
        this.databaseManager = new DatabaseManager(this);

        // Initialize database (returns false if initialization failed)
        if (!databaseManager.initialize()) {
            // On failure the method returns before the remaining managers are created, so their
            // fields stay null. onDisable runs when disablePlugin is called, and it null-checks
            // each manager, so it copes with this partial state.
            getLogger().severe("Failed to initialize database! Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.permissionManager = new PermissionManager(this);
        this.areaManager = new AreaManager(this);
        this.claimManager = new ClaimManager(this);
        this.requestManager = new RequestManager(this);
        this.trustManager = new TrustManager(this);
        this.foliaScheduler = new FoliaScheduler(this);
        this.claimTeleport = new ClaimTeleport(this);

        // Register commands
        registerCommands();

        // Register listeners
        registerListeners();

        // Load all data
        loadData();

        getLogger().info("PlotRequest has been enabled successfully!");
        getLogger().info("LuckPerms integration: " + (permissionManager.isLuckPermsAvailable() ? "ENABLED" : "DISABLED (Fallback mode)"));
        getLogger().info("Folia optimization: " + (configManager.isFoliaOptimized() ? "ENABLED" : "DISABLED"));
    }

    @Override
    public void onDisable() {
        // Save all data before shutdown
        if (areaManager != null) {
            // Areas, claims and requests are saved before the database is closed below; a manager
            // that is still null because enabling stopped early is skipped.
            areaManager.saveAll();
        }
        if (claimManager != null) {
            claimManager.saveAll();
        }
        if (requestManager != null) {
            requestManager.saveAll();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }

        getLogger().info("PlotRequest has been disabled.");
    }

    /**
     * Register all plugin commands
     */
    private void registerCommands() {
        // getCommand returns null for a name not declared in plugin.yml, so all three names must
        // be declared there. A single AdminClaimCommand instance serves every use of /adminclaim,
        // so its per-player tool data persists between uses.
        getCommand("adminclaim").setExecutor(new AdminClaimCommand(this));
        getCommand("setarea").setExecutor(new SetAreaCommand(this));
        getCommand("claim").setExecutor(new ClaimCommand(this));

        // Register tab completers
        getCommand("adminclaim").setTabCompleter(new AdminClaimTabCompleter(this));
        getCommand("setarea").setTabCompleter(new SetAreaTabCompleter());
        getCommand("claim").setTabCompleter(new ClaimTabCompleter());
    }

    /**
     * Register all event listeners
     */
    private void registerListeners() {
        // All three listeners are registered against this plugin, so Bukkit drops them when the
        // plugin is disabled.
        getServer().getPluginManager().registerEvents(new AdminToolListener(this), this);
        getServer().getPluginManager().registerEvents(new ProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new ClaimEnterLeaveListener(this), this);
    }

    /**
     * Load all data from database
     */
    private void loadData() {
        // Areas load before claims, and claims before requests and trust data; the same order runs
        // on enable and on reload.
        areaManager.loadAll();
        claimManager.loadAll();
        requestManager.loadAll();
        trustManager.loadAll();
    }

    /**
     * Reload plugin configuration
     */
    public void reload() {
        // reloadConfig re-reads config.yml from disk and fresh configuration and message managers
        // are built from it. The other managers and the registered commands and listeners keep
        // their existing instances, and loadData loads all four data sets again.
        reloadConfig();
        this.configManager = new ConfigManager(this);
        this.messageManager = new MessageManager(this);
        loadData();
    }

    // Getters

    public static PlotRequest getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public AreaManager getAreaManager() {
        return areaManager;
    }

    public ClaimManager getClaimManager() {
        return claimManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public FoliaScheduler getFoliaScheduler() {
        return foliaScheduler;
    }

    public ClaimTeleport getClaimTeleport() {
        return claimTeleport;
    }
}

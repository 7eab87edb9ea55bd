/*
 * Starts the app process and holds its static accessors. onCreate runs in a fixed order: framework
 * config with the cache dir, a database helper carrying two extra tables, an immediate open of the
 * writable database, the error map and service manager, the expression parser with its image pack,
 * then the IM and push services. exitApp stops push for the rest of the run.
 */
package com.cyvorio.fs;

import com.cyvorio.base.service.push.PushService;
import com.cyvorio.base.utils.BoxDBHelper;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.database.tables.ClassTable;
import com.cyvorio.fs.widgets.expression.ExpressionParser;
import com.cyvorio.fs.xutils.BoxErrorMap;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.ServiceManager;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.IMService;
import com.cyvorio.im.database.IMProfileTable;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.FileUtils;
import com.solsabex.framework.utils.VersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The application: sets up the framework, the database, the services of ServiceManager, IM and push.
 */
public class App extends BaseApp {

    /**
     * The cast assumes the app context is an App instance; any other context throws
     * ClassCastException.
     */
    public static App getInstance() {
        return (App) getAppContext();
    }

    public static UserItem getUserInfo() {
        return Utils.getLoginUser();
    }

    public static String getVersionName() {
        return VersionUtils.getVersionName(getAppContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FrameworkConfig.initWithContext(this).setCacheDir(getCacheDir());
        DataBaseManager.getInstance().setHelper(new BoxDBHelper() {
            @Override
            public void registerExtraTables(DataBaseHelper helper) {
                // registerExtraTables is where the two app-specific tables are handed over; each
                // table is built with the same helper it is registered on.
                registerTable(ClassTable.class, new ClassTable(helper));
                registerTable(IMProfileTable.class, new IMProfileTable(helper));
            }
        });
        // The tables are created now, on the main thread. Created later by a worker, which holds the
        // helper while it asks each table for its SQL, they deadlock with a thread that holds a table
        // on its way into the helper (IMProfileTable's methods are synchronized).
        DataBaseManager.getInstance().getHelper().getWritableDatabase();
        ErrorManager.getErrorManager().setErrorMap(new BoxErrorMap());
        // The error map and the service manager are both in place before the expression, IM and
        // push steps that follow.
        setServiceManager(new ServiceManager());
        ExpressionParser.init(this);
        // The pack must be on disk before loadImages reads the folder, so on a first run the copy
        // sits between init and loading.
        copyExpressionPack();
        ExpressionParser.getInstance().loadImages();
        ((IMService) getSystemService("service_im")).init(this);
        ((PushService) getSystemService("com.jens.base.push")).start(this);
    }

    /**
     * The expression pack ships in the assets' expression folder; it is copied into the expression
     * folder that ExpressionParser reads when that folder is empty.
     */
    private void copyExpressionPack() {
        File dir = DirContext.getExpressionDir();
        String[] present = dir.list();
        // A single file already present skips the whole copy; a null listing (folder missing or
        // unreadable) counts as empty and the copy is tried.
        if (present != null && present.length > 0) {
            return;
        }
        try {
            for (String name : getAssets().list("expression")) {
                try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(FileUtils.readBytes(getAssets().open("expression/" + name)));
                }
            }
        } catch (IOException e) {
            // An IOException ends the loop; files written before it stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Leaving the app from the main page: no more pushes for this run; the activity finishes itself.
     */
    public void exitApp() {
        ((PushService) getSystemService("com.jens.base.push")).stop();
    }
}

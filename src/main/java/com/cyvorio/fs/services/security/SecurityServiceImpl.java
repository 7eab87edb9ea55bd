/*
 * Checks the installed APK by opening it as a jar and taking MD5 digests of the text of
 * META-INF/MANIFEST.MF and META-INF/CERT.SF. Both digests must then appear in META-INF/chs.dis.
 * The same pass stores the channel read from chs.dis, so getChannel runs the check lazily. Each
 * outcome is reported through UmengUtils.onEvent as event_valid, with a valid flag and a reason.
 */
package com.cyvorio.fs.services.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.fs.xutils.UmengUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SecurityServiceImpl implements SecurityService {

    private String channel = "";

    @Override
    public boolean isValid() {
        // Uses the application context from BaseApp rather than one supplied by the caller.
        boolean isValid = verifySignature(BaseApp.getAppContext());
        LogUtil.e("devuser", "isValid: " + isValid);
        return isValid;
    }

    @Override
    public String getChannel(Context context) {
        // channel is set only from chs.dis, so while it stays empty every call repeats the whole
        // check and its events.
        if (TextUtils.isEmpty(channel)) {
            verifySignature(context);
        }
        return channel;
    }

    private boolean verifySignature(Context context) {
        boolean validResult = false;
        String path = getApkPath(context);
        // With no APK path there is a single path not found event and a false result, without the
        // later default fail event.
        if (TextUtils.isEmpty(path)) {
            HashMap<String, String> step = new HashMap<>();
            step.put("valid", "false");
            step.put("reason", "path not found");
            UmengUtils.onEvent("event_valid", step);
        } else {
            InputStream is = null;
            try {
                JarFile jarFile = new JarFile(path);
                JarEntry jarEntryManifest = jarFile.getJarEntry("META-INF/MANIFEST.MF");
                is = jarFile.getInputStream(jarEntryManifest);

                byte[] bytesManifest = FileUtils.readBytes(is);
                // The digest is taken over the UTF-8 decoded text, not the raw bytes.
                String manifest = new String(bytesManifest, "UTF-8");
                String manifestMd5 = MD5Util.md5(manifest);
                // Each stream is closed before is is reused. The finally block closes whichever
                // stream is still holds at the end.
                if (is != null) {
                    is.close();
                }

                JarEntry jarCertSf = jarFile.getJarEntry("META-INF/CERT.SF");
                is = jarFile.getInputStream(jarCertSf);

                byte[] bytesCertSf = FileUtils.readBytes(is);
                String certSf = new String(bytesCertSf, "UTF-8");
                String certMd5 = MD5Util.md5(certSf);
                if (is != null) {
                    is.close();
                }
                LogUtil.e("devuser", "manifestMd5 :" +manifestMd5 + ", certMd5: " + certMd5);

                JarEntry jarEntryChs = jarFile.getJarEntry("META-INF/chs.dis");
                if (jarEntryChs != null) {
                    is = jarFile.getInputStream(jarEntryChs);
                    byte[] bytesChs = FileUtils.readBytes(is);
                    String chs = new String(bytesChs, "UTF-8");
                    if (is != null) {
                        is.close();
                    }
                    // Text before the first '=' becomes the channel; with no '=' the whole file
                    // text is used. It is set before the digest test, so a failed check still
                    // leaves a channel.
                    channel = chs.split("=")[0];
                    LogUtil.e("devuser", "chs :" + chs);

                    // These are plain substring tests, so each digest may appear anywhere in the
                    // file.
                    if (chs.contains(manifestMd5) && chs.contains(certMd5)) {
                        HashMap<String, String> step = new HashMap<>();
                        step.put("valid", "true");
                        UmengUtils.onEvent("event_valid", step);
                        validResult = true;
                    } else {
                        HashMap<String, String> step = new HashMap<>();
                        step.put("valid", "false");
                        step.put("reason", "check fail");
                        UmengUtils.onEvent("event_valid", step);
                    }
                } else {
                    HashMap<String, String> step = new HashMap<>();
                    step.put("valid", "false");
                    step.put("reason", "chs not found");
                    UmengUtils.onEvent("event_valid", step);
                    // Returning here still runs finally but skips the default fail event, so this
                    // case reports one event. The check fail and error cases report two.
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                HashMap<String, String> step = new HashMap<>();
                step.put("valid", "false");
                step.put("reason", "error");
                UmengUtils.onEvent("event_valid", step);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                }
            }

            // Every failure in this branch except a missing chs.dis adds this default fail event.
            if (!validResult) {
                HashMap<String, String> step = new HashMap<>();
                step.put("valid", "false");
                step.put("reason", "default fail");
                UmengUtils.onEvent("event_valid", step);
            }
        }

        return validResult;
    }

    private String getApkPath(Context context) {
        // Returns an empty string when there is no context or when the package lookup throws.
        String ret = "";
        if(context==null) {
            return ret;
        }

        try {
            String pkgName = context.getPackageName();
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if(appinfo != null)
                ret = appinfo.sourceDir;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}

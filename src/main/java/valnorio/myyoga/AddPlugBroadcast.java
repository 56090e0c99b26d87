/*
 * Watches package-added broadcasts and relays the installation of a matching plug-in package to
 * the rest of the app. It sends a PLUGS_DATE_UPDATE_ACT broadcast carrying the package name. Other
 * actions and non-matching packages are ignored.
 */
package valnorio.myyoga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AddPlugBroadcast extends BroadcastReceiver {
  public static final String PLUGS_DATE_UPDATE_ACT="PLUGS_DATE_UPDATE_ACT";
  public static final String ADD_PLUG_PACKAGE_NAME="ADD_PLUG_PACKAGE_NAME";
  @Override
  public void onReceive(Context context, Intent intent) {
   if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
    // strip the "package:" scheme prefix
    String packageName = intent.getDataString().substring(8);
    Log.d("Broadcast", packageName);
    // Only packages whose name contains valnorio.yogaplug are relayed. This is a substring
    // match, not a prefix match.
    if(packageName.contains("valnorio.yogaplug"))
    {
     PackageManager pm = context.getPackageManager();
     try {
      // If the package cannot be found, the stack trace is printed and no broadcast is sent.
      PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      savePlugsInfo(context,pInfo.packageName,pInfo.versionCode);
      Log.d("Broadcast", pInfo.packageName);
      Log.d("Broadcast", "" + pInfo.sharedUserId);
      Log.d("Broadcast", pInfo.versionCode+"");
     } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
     }
     
    }

   }
  }
  private void savePlugsInfo(Context context,String packName,int versionCode)
  {
   // Receivers read the installed package's name from the ADD_PLUG_PACKAGE_NAME extra.
   Intent intent=new Intent(PLUGS_DATE_UPDATE_ACT);
   intent.putExtra(ADD_PLUG_PACKAGE_NAME, packName);
   context.sendBroadcast(intent);
  }
 }

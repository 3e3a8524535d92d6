package com.mividor.paybox.service; public class ServerPushService extends android.app.Service { public android.os.IBinder onBind(android.content.Intent i){return null;} }

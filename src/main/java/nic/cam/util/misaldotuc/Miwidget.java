package nic.cam.util.misaldotuc;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class Miwidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Identificamos, de entre todos los widgets,
        // con cuál de ellos hay que trabajar
        // Hay que actualizar todos los Widgets activos
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int widgetId =  appWidgetIds[i];
            Log.e("i",String.valueOf(i));
            // Actualizamos el Widget
            actualizarWidget(context, appWidgetManager, widgetId);
        }
    }

    /**
     * All widgets show the card returned by recuperarLATARJETA with its last balance, or a
     * placeholder when no card is stored.
     */
    public static void actualizarWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Construimos el widget
        // Indicamos cuál es su layout y los controles
        // del layout que vamos a actualizar

        MisTarjetas mi = new MisTarjetas(context);
        Tarjetas t = mi.recuperarLATARJETA();
        String mensaje,nombre;
        if(t==null){
            mensaje="";
            nombre="NO HAY TRAJETA FAVORITA";
        }else{
            // Same three-character currency prefix that insertarDETALLE strips from the incoming
            // amount.
            mensaje = "C$ "+t.getLastSaldo();
            nombre=t.getNOMBRE();
        }
        Log.e("actua",mensaje);
        RemoteViews controles =  new RemoteViews(context.getPackageName(),R.layout.widgetlayout);
        controles.setTextViewText(R.id.saldowidget, mensaje);
        controles.setTextViewText(R.id.nombrewidget, nombre);
        appWidgetManager.updateAppWidget(widgetId, controles);
    }
}

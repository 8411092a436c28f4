package nic.cam.util.misaldotuc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start under Robolectric, the app's host here: opens the manifest's launcher activity as
 * Android would, prints what it shows, then updates the widgets as the system does and prints
 * them. Run it with: mvn -q test -Dtest=Launcher -Dblog.url=URL
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    static final int[] WIDGETS = {1, 2};

    @Test
    public void start() throws Exception {
        VentaActivity venta = abrir();
        System.out.println(venta.getSupportActionBar().getTitle());
        for (String linea : pantalla(venta))
            System.out.println(linea);
        for (String widget : widgets())
            System.out.println("Widget: " + widget);
    }

    /** Starts the launcher activity and waits until its progress dialog, if any, is gone. */
    static VentaActivity abrir() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent inicio = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> clase = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
        VentaActivity venta = (VentaActivity) Robolectric.buildActivity(clase, inicio).setup().get();
        esperar();
        return venta;
    }

    static void esperar() throws InterruptedException {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialogo = ShadowDialog.getLatestDialog();
            if (dialogo == null || !dialogo.isShowing())
                return;
            Thread.sleep(50);
        }
    }

    /** Each district shown, followed by its stores, indented. */
    static List<String> pantalla(VentaActivity venta) {
        ExpandableListView lv = (ExpandableListView) venta.findViewById(R.id.listaventa);
        ExpandableListAdapter lista = lv.getExpandableListAdapter();
        List<String> lineas = new ArrayList<>();
        for (int g = 0; lista != null && g < lista.getGroupCount(); g++) {
            lineas.add(texto(lista.getGroupView(g, true, null, lv)));
            for (int h = 0; h < lista.getChildrenCount(g); h++)
                lineas.add("  " + texto(lista.getChildView(g, h, false, null, lv)));
        }
        return lineas;
    }

    /** Binds the widgets and sends them APPWIDGET_UPDATE; gives "name | balance" for each. */
    static List<String> widgets() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(ctx.getPackageName());
        ActivityInfo receptor = ctx.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo;
        ComponentName proveedor = new ComponentName(receptor.packageName, receptor.name);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        for (int id : WIDGETS)
            manager.bindAppWidgetIdIfAllowed(id, proveedor);
        ctx.sendBroadcast(update.setComponent(proveedor).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, WIDGETS));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> vistas = new ArrayList<>();
        for (int id : WIDGETS) {
            View vista = shadowOf(manager).getViewFor(id);
            vistas.add(texto(vista.findViewById(R.id.nombrewidget)) + " | " + texto(vista.findViewById(R.id.saldowidget)));
        }
        return vistas;
    }

    /** The text of a TextView, or of each TextView inside a group, joined by " - ". */
    static String texto(View vista) {
        if (vista instanceof TextView)
            return ((TextView) vista).getText().toString();
        List<String> partes = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
            partes.add(texto(((ViewGroup) vista).getChildAt(i)));
        return String.join(" - ", partes);
    }
}

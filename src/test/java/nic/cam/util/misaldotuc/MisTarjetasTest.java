/*
 * Exercises MisTarjetas card and reading storage, plus the home-screen widgets built from it
 * through Launcher.widgets, inside the Robolectric application. Each test expects to start with no
 * cards stored, as the first widget test shows.
 */
package nic.cam.util.misaldotuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MisTarjetasTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own helper.
     */
    MisTarjetas mis = new MisTarjetas(RuntimeEnvironment.getApplication());

    @Test
    public void widgetSinTarjetaMuestraElAviso() {
        // With no card stored, both bound widget ids show the notice text and an empty balance.
        assertEquals(Arrays.asList("NO HAY TRAJETA FAVORITA | ", "NO HAY TRAJETA FAVORITA | "), Launcher.widgets());
    }

    @Test
    public void widgetMuestraLaPrimeraTarjetaConSuUltimoSaldo() {
        mis.insertarTARJETA("00000001", "Casa");
        mis.insertarTARJETA("00000002", "Trabajo");
        mis.insertarDETALLE("00000001", "16/12/2026 10:00", "C$ 25.00");
        // Both widgets show the first card inserted, not the second, and the stored "C$ 25.00"
        // comes back as "C$ 25.0".
        assertEquals(Arrays.asList("Casa | C$ 25.0", "Casa | C$ 25.0"), Launcher.widgets());
    }

    @Test
    public void guardaBuscaListaYBorraTarjetas() {
        mis.insertarTARJETA("00000001", "Casa");
        mis.insertarTARJETA("00000002", "Trabajo");
        // The card number is unique, so inserting it again throws a constraint exception.
        assertThrows(SQLiteConstraintException.class, () -> mis.insertarTARJETA("00000001", "Otra"));
        mis.insertarDETALLE("00000001", "16/12/2026 10:00", "C$ 25.00");

        assertEquals("Casa", mis.recuperarTARJETA("00000001").getNOMBRE());
        List<Tarjetas> todas = mis.recuperarTARJETAS();
        // Cards are listed in insertion order, and a card with no reading reports "0" as its last
        // balance.
        assertEquals("00000002", todas.get(1).getID());
        assertEquals("25.0", todas.get(0).getLastSaldo());
        assertEquals("0", todas.get(1).getLastSaldo());

        mis.borrarTARJETA("00000001");
        assertFalse(mis.NumExist("00000001"));
        assertTrue(mis.NumExist("00000002"));
        mis.insertarTARJETA("00000001", "Casa");
        // The re-added card is now listed second and reports "0", so its earlier reading was
        // removed with the card.
        assertEquals("0", mis.recuperarTARJETAS().get(1).getLastSaldo());
    }

    @Test
    public void unaLecturaSoloReemplazaCuandoCambiaElSaldo() {
        mis.insertarTARJETA("00000001", "Casa");
        mis.insertarDETALLE("00000001", "16/12/2026 10:00", "C$ 25.00");
        // The same balance a day later keeps the older row, so the table still holds only the
        // 16/12 reading.
        mis.insertarDETALLE("00000001", "17/12/2026 10:00", "C$ 25.00");
        assertEquals("16/12/2026 10:00 25.0", detalle());
        mis.insertarDETALLE("00000001", "18/12/2026 10:00", "C$ 30.50");
        // A changed balance replaces the stored row rather than adding a second one.
        assertEquals("18/12/2026 10:00 30.5", detalle());
        assertEquals("30.5", mis.recuperarLATARJETA().getLastSaldo());
    }

    /** The card's stored readings, as "fecha saldo" each. */
    private String detalle() {
        // The SQL joins each row's date and balance with a space.
        Cursor c = mis.getReadableDatabase().rawQuery("SELECT fecha || ' ' || saldo FROM detalle", null);
        StringBuilder filas = new StringBuilder();
        while (c.moveToNext())
            filas.append(filas.length() > 0 ? "; " : "").append(c.getString(0));
        c.close();
        return filas.toString();
    }
}

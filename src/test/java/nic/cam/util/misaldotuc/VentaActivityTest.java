/*
 * Runs VentaActivity through Launcher against a local AgenciasServer that serves pages from a
 * temporary tab-separated file. The tests cover a first download, a reopen without network, a
 * refresh from the menu, a failing page and an unreachable server. In each case they check the
 * rows shown and what MisTarjetas keeps.
 */
package nic.cam.util.misaldotuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import agencias.AgenciasServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VentaActivityTest {
    /**
     * Screen expected for the data written below: eight district headers, with stores indented two
     * spaces as "name - address"; page 1's rows appear under Distrito I, page 9's under Distrito
     * VIII, and the page 8 row appears nowhere.
     */
    static final List<String> DISTRITOS = Arrays.asList("Distrito I", "  Norte - Calle 1", "  Sur - Calle 2",
            "Distrito II", "Distrito III", "Distrito IV", "Distrito V", "Distrito VI", "Distrito VII",
            "Distrito VIII", "  Oeste - Calle 9");
    Path datos;
    HttpServer server;

    @Before
    public void servidor() throws Exception {
        // Tests rewrite this file mid-test to change what the next download returns.
        datos = Files.createTempFile("agencias", ".tsv");
        Files.write(datos, Arrays.asList("1\tNorte\tCalle 1", "1\tSur\tCalle 2", "8\tNadie\tSin pagina", "9\tOeste\tCalle 9"));
        server = AgenciasServer.start(0, datos);
        // The property must be set before the activity opens; the trailing "?d=" is completed with
        // each page number.
        System.setProperty("blog.url", "http://localhost:" + server.getAddress().getPort() + "/agencias-mpeso.php?d=");
    }

    @After
    public void parar() throws Exception {
        server.stop(0);
        // Clearing the property keeps the next test from inheriting this server's port.
        System.clearProperty("blog.url");
        Files.delete(datos);
    }

    @Test
    public void primeraAperturaDescargaGuardaYMuestra() throws Exception {
        VentaActivity venta = Launcher.abrir();
        // A dialog was shown during the first download.
        assertTrue(ShadowDialog.getLatestDialog() != null);
        assertEquals("Puestos de venta", venta.getSupportActionBar().getTitle());
        assertEquals(DISTRITOS, Launcher.pantalla(venta));
        // Three stores are kept: page 1's two and page 9's one.
        assertEquals(3, new MisTarjetas(venta).recuperarPuestos().size());
    }

    @Test
    public void segundaAperturaMuestraLaTablaSinRed() throws Exception {
        Launcher.abrir();
        server.stop(0);
        // Resetting the dialog history lets the null check below prove that the second open showed
        // no dialog.
        ShadowDialog.reset();
        VentaActivity venta = Launcher.abrir();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The table holds stores only, so districts without any are not shown again.
        assertEquals(Arrays.asList("Distrito I", "  Norte - Calle 1", "  Sur - Calle 2", "Distrito VIII", "  Oeste - Calle 9"),
                Launcher.pantalla(venta));
    }

    @Test
    public void actualizarVaciaYDescargaDeNuevo() throws Exception {
        VentaActivity venta = Launcher.abrir();
        // Only "Centro" on page 2 will be returned by the refresh.
        Files.write(datos, Arrays.asList("2\tCentro\tCalle 5"));
        shadowOf(venta).clickMenuItem(R.id.action_settings);
        Launcher.esperar();
        List<String> pantalla = Launcher.pantalla(venta);
        assertEquals(Arrays.asList("Distrito I", "Distrito II", "  Centro - Calle 5"), pantalla.subList(0, 3));
        // Nine lines are the eight district headers plus the one new store, so the rows from the
        // first download were dropped.
        assertEquals(9, pantalla.size());
        assertEquals(1, new MisTarjetas(venta).recuperarPuestos().size());
    }

    @Test
    public void actualizarConUnaPaginaCaidaMuestraYGuardaLasDemas() throws Exception {
        // Page N is sent on to the stub's page, except page 3, which fails.
        server.createContext("/d/", ex -> {
            // substring(3) removes "/d/", leaving the page number.
            String n = ex.getRequestURI().getPath().substring(3);
            ex.getResponseHeaders().set("Location", "/agencias-mpeso.php?d=" + n);
            // -1 sends no body; the 302 forwards to the real page through Location.
            ex.sendResponseHeaders(n.equals("3") ? 500 : 302, -1);
            ex.close();
        });
        System.setProperty("blog.url", "http://localhost:" + server.getAddress().getPort() + "/d/");
        VentaActivity venta = Launcher.abrir();
        Files.write(datos, Arrays.asList("1\tCentro\tCalle 5", "9\tOeste\tCalle 9"));
        shadowOf(venta).clickMenuItem(R.id.action_settings);
        Launcher.esperar();
        List<String> pantalla = Launcher.pantalla(venta);
        // Distrito III stays empty because its page failed, while page 1's store still shows.
        assertEquals(Arrays.asList("Distrito I", "  Centro - Calle 5", "Distrito II", "Distrito III"), pantalla.subList(0, 4));
        assertEquals("  Oeste - Calle 9", pantalla.get(9));
        // The stores from both pages that did load are saved despite the failure.
        assertEquals(2, new MisTarjetas(venta).recuperarPuestos().size());
    }

    @Test
    public void sinServidorMuestraLosDistritosVaciosYNadaSeGuarda() throws Exception {
        // With the server stopped before opening, every download fails.
        server.stop(0);
        VentaActivity venta = Launcher.abrir();
        // A dialog was shown but has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Distrito I", "Distrito II", "Distrito III", "Distrito IV", "Distrito V",
                "Distrito VI", "Distrito VII", "Distrito VIII"), Launcher.pantalla(venta));
        assertFalse(new MisTarjetas(RuntimeEnvironment.getApplication()).hayPuestos());
    }
}

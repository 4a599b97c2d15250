/*
 * Runs SDAv11 end to end on the test thread, which owns the SWT Display, while a helper thread
 * plays the user. The helper polls for a visible shell whose title contains each step's text and
 * runs that step's action on the UI thread through syncExec. If a step fails, the helper stores
 * the error and disposes the Display so that SDAv11.main returns, and corre then rethrows the
 * error. Homes come from StartTest.home, and the GA login talks to the stub server from
 * StartTest.servidor.
 */
package sms.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import sms.soap.StartTest;

/**
 * SDAv11 corre en el hilo de la prueba; otro hilo actua sobre sus ventanas como un usuario.
 */
public class SDAv11Test 
{
	/**
	 * Set by the helper thread and read by the test thread only after SDAv11.main has returned.
	 */
	private Throwable error;

	/**
	 * Abre SDAv11 con ese home y corre las acciones, en orden, cada una en la ventana cuyo
	 * titulo contiene su texto. Vuelve cuando el programa termina.
	 */
	private void corre(String home, Object... pasos) throws Throwable {
		// Util.getPATH reads sda.home, so the program under test uses this temporary home.
		System.setProperty("sda.home",home);
		// Captured so that the helper can find, with findDisplay, the Display this thread creates
		// inside SDAv11.main.
		Thread hilo = Thread.currentThread();
		new Thread(() -> {
			try {
				// pasos alternates a title fragment with a Consumer<Shell>, so it is read two
				// items at a time.
				for (int i=0;i<pasos.length;i+=2) {
					String titulo = (String) pasos[i];
					Consumer<Shell> accion = (Consumer<Shell>) pasos[i+1];
					boolean hecho[] = new boolean[1];
					// Each step polls up to 300 times every 100 ms, about 30 seconds. The action
					// runs on every visible shell whose title matches.
					for (int n=0;n<300 && !hecho[0];n++) {
						Thread.sleep(100);
						Display d = Display.findDisplay(hilo);
						try {
							if (d!=null) d.syncExec(() -> {
								for (Shell s : d.getShells())
									if (s.isVisible() && s.getText().contains(titulo)) { accion.accept(s); hecho[0] = true; }
							});
						} catch (RuntimeException e) {
							// El Display aun se esta creando
						}
					}
					if (!hecho[0]) throw new AssertionError("No se abre la ventana "+titulo);
				}
			} catch (Throwable t) {
				// Disposing through asyncExec runs on the UI thread, which ends the event loop
				// that keeps main blocked.
				error = t;
				Display d = Display.findDisplay(hilo);
				if (d!=null) d.asyncExec(d::dispose);
			}
		}).start();
		SDAv11.main(new String[0]);
		if (error!=null) throw error;
	}

	/**
	 * Only direct children of the shell are counted, in their order, so an index used by texto
	 * skips controls nested in groups.
	 */
	private static Vector<Control> hijos(Shell s, Class tipo){
		Vector<Control> v = new Vector<Control>();
		for (Control c : s.getChildren()) if (tipo.isInstance(c)) v.add(c);
		return v;
	}

	private static String texto(Shell s, int i){
		return ((Text) hijos(s,Text.class).get(i)).getText();
	}

	/**
	 * Pulsa el boton sin esperar: Iniciar no vuelve hasta que se cierra la ventana principal.
	 */
	private static void pulsa(Shell s, String boton){
		for (Control c : hijos(s,Button.class))
			if (((Button) c).getText().equals(boton)) s.getDisplay().asyncExec(() -> c.notifyListeners(SWT.Selection,new Event()));
	}

	@Test(timeout=60000)
	public void abreConLaConfiguracion() throws Throwable {
		String home = StartTest.home("usuario=USUARIO\nservidor=srv:9\nprotocolo=hTTps\nproxy.host=px\nproxy.puerto=3128\nproxy.usuario=pu\n");
		String[] leido = new String[1];
		corre(home,"::: SDA 1.0.0:::",(Consumer<Shell>) s -> {
			// The expected string shows field 0 empty even though the home has usuario=USUARIO.
			// Fields 2 to 5 hold the server and the proxy host, port and user, and field 7 holds
			// the home path.
			leido[0] = texto(s,0)+"|"+texto(s,2)+"|"+texto(s,3)+"|"+texto(s,4)+"|"+texto(s,5)+"|"+texto(s,7);
			// The only label this test reads is the one starting with "(", which shows the
			// connection kind for protocolo=hTTps.
			for (Control c : hijos(s,Label.class))
				if (((Label) c).getText().startsWith("(")) leido[0] += "|"+((Label) c).getText();
			pulsa(s,"Salir");
		});
		assertEquals("|srv:9|px|3128|pu|"+home+"|(Conexión segura HTTPS)",leido[0]);
	}

	@Test(timeout=60000)
	public void iniciaEnModoGA() throws Throwable {
		String home = StartTest.home("servidor=localhost:"+StartTest.servidor()+"\n");
		String[] titulo = new String[1];
		corre(home,"::: SDA",(Consumer<Shell>) s -> {
			((Text) hijos(s,Text.class).get(0)).setText("agente");
			((Text) hijos(s,Text.class).get(1)).setText("agente123");
			// The first Group holds the mode radios; selecting the second one is what makes the
			// main window open in GA mode.
			Control[] radios = ((Group) hijos(s,Group.class).get(0)).getChildren();
			((Button) radios[0]).setSelection(false);
			((Button) radios[1]).setSelection(true);
			pulsa(s,"Iniciar");
		},"Modo",(Consumer<Shell>) s -> {
			titulo[0] = s.getText();
			s.close();
		});
		assertEquals("::: SDA - Modo GA :::",titulo[0]);
		Properties conf = new Properties();
		// After a valid login the home holds the user in sda.properties and the emisor data,
		// including the rut that the stub server returns for agente.
		conf.load(new FileInputStream(new File(home,"sda.properties")));
		assertEquals("agente",conf.getProperty("usuario"));
		Properties emisor = new Properties();
		emisor.load(new FileInputStream(new File(home,"emisor.properties")));
		assertEquals("76123456-7",emisor.getProperty("rut"));
	}
}

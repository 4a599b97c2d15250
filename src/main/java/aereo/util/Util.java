package aereo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class Util 
{
	/**
	 * Carpeta home con la configuracion: la propiedad sda.home, o "home" en la carpeta actual.
	 */
	public static String getPATH(){
		return System.getProperty("sda.home","home");
	}

	public static void centraVentana(Shell shell){
		Rectangle pantalla = shell.getDisplay().getPrimaryMonitor().getBounds();
		Point tam = shell.getSize();
		shell.setLocation(pantalla.x+(pantalla.width-tam.x)/2,pantalla.y+(pantalla.height-tam.y)/2);
	}

	/**
	 * Guarda los datos del emisor en emisor.properties del home.
	 */
	public static void creaEmisorConf(Properties datos){
		try {
			FileOutputStream out = new FileOutputStream(new File(getPATH(),"emisor.properties"));
			datos.store(out,"Datos del emisor");
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * datosSoftware es la version del servidor ("nivel.mod.corr"). Si es mas nueva que la de
	 * este programa se avisa al usuario; si no, no se muestra nada.
	 */
	public static void verificaVersionSistema(Shell shell, int nivel, int mod, int corr, String datosSoftware, String estado){
		if (datosSoftware==null) return;
		String[] servidor = datosSoftware.split("\\.");
		int[] local = new int[] {nivel,mod,corr};
		for (int i=0;i<local.length;i++) {
			int n = Integer.parseInt(servidor[i]);
			if (n<local[i]) return;
			if (n>local[i]) {
				MessageBox msg = new MessageBox(shell,SWT.ICON_INFORMATION | SWT.YES);
				msg.setText("SDA");
				msg.setMessage("Existe una nueva versión "+datosSoftware+" ("+estado+") del sistema. Su versión es "+nivel+"."+mod+"."+corr+". Actualícela a la brevedad");
				msg.open();
				return;
			}
		}
	}
}

package aereo.gui.principal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import aereo.util.Util;

/**
 * Ventana principal de SDA. Abre en el modo elegido en el login ("mftoa" o "ga") sobre el
 * Display del login, y vuelve cuando se cierra.
 */
public class Principal 
{
	private static String modo = "mftoa";

	public static void setModo(String m){
		modo = m;
	}

	public static void main(String args[]){
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setSize(600,400);
		shell.setText("::: SDA - Modo "+modo.toUpperCase()+" :::");
		Util.centraVentana(shell);

		Label lbModo = new Label(shell,SWT.NONE);
		lbModo.setBounds(20,20,300,20);
		lbModo.setText("Modo Inicio: "+modo.toUpperCase());

		shell.open();
		while (!shell.isDisposed())
			if (!display.readAndDispatch()) display.sleep ();
	}
}

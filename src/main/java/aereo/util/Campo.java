package aereo.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Etiqueta con su campo de texto, puestos directamente en la ventana.
 */
public class Campo 
{
	private Label etiqueta;
	private Text texto;

	public Campo(Shell shell){
		this(shell,SWT.BORDER,true);
	}

	/**
	 * El ultimo parametro no se usa en esta ventana.
	 */
	public Campo(Shell shell, int estilo, boolean b){
		etiqueta = new Label(shell,SWT.NONE);
		texto = new Text(shell,estilo);
	}

	/**
	 * La etiqueta va en (x,y) y el texto a su derecha.
	 */
	public void setPropiedades(int x, int y, int anchoEtiqueta, int anchoTexto){
		etiqueta.setBounds(x,y+3,anchoEtiqueta,20);
		texto.setBounds(x+anchoEtiqueta,y,anchoTexto,20);
	}

	public void setEtiqueta(String s){
		etiqueta.setText(s);
	}

	public Label getEtiqueta(){
		return etiqueta;
	}

	public void setText(String s){
		texto.setText(s);
	}

	public String getText(){
		return texto.getText();
	}

	public void setEditable(boolean editable){
		texto.setEditable(editable);
	}
}

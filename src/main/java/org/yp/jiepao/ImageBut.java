/*
 * Compound title control that inflates the titleleft layout into itself and exposes setters for
 * its image and its text.
 */
package org.yp.jiepao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageBut extends LinearLayout {

	private ImageView img=null;
	private TextView txt=null;
	
	public ImageBut(Context context, AttributeSet attr) {
		super(context, attr);
		// With attachToRoot true, the inflated views become children of this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.titleleft,this,true);//这里导入布局的时候要传递this，而不是context
		
		img=(ImageView)findViewById(R.id.titleleftimg);
		txt=(TextView)findViewById(R.id.titlelefttext);
	}

	public ImageBut(Context context) {
		// Instances created in code pass null attributes to the inflating constructor.
		this(context,null);
	}
	
	public void setImageResource(int resId){
		img.setImageResource(resId);
	}
	
	public void setTextViewText(String text){
		txt.setText(text);
	}
	
}

/*
 * Holds one shared bitmap for every state that renders through it. A new bitmap is put on the view
 * first, and only then is the previous one recycled, so just the latest stays held. release
 * recycles that last one.
 */
package brinetec;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

public class RenderImageView {
    private static Bitmap bufferBitMap;
    public static void release(){
	if(bufferBitMap !=null && (!bufferBitMap.isRecycled()))
    		bufferBitMap.recycle();
    }
    public static void recycleRender(Bitmap renderBitMap,ImageView renderCanvers){
	if(bufferBitMap==null){
		bufferBitMap	= renderBitMap;
		renderCanvers.setImageBitmap(bufferBitMap);
	}else if(bufferBitMap != renderBitMap ){
    		    renderCanvers.setImageBitmap(renderBitMap);
    		    bufferBitMap.recycle();
    		    bufferBitMap=renderBitMap;
		    Log.d("recycle","bufferBitMap.recycle()");
	}
    }
}

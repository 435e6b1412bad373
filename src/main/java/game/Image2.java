/*
 * Wraps an image resource that is loaded lazily from its path and treated as a sheet of px columns
 * by py rows of equal frames. Each draw call first tries to load the image if needed, and draws
 * nothing if loading fails. The anchored variants add offsets computed from SCREENWIDTH and
 * SCREENHEIGHT, then delegate to the plain draw or drawFrame.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
    public Image im,im2 = null;
    private boolean bNokiaFlip=false;
    private String name;
    private int px=1,py=1;
    public int wi=0,he=0;
    public int dx=1,dy=1;
    boolean bNokiaFliped=false;
    public boolean loaded;
    /**
     * Static, so the anchor offsets of every instance use this one shared screen size.
     */
    public static int SCREENWIDTH=128,SCREENHEIGHT=128;
    public Image2(String _name, int _pframex, int _pframey,boolean bforceload)
    {
        name=_name;
        px=_pframex;
        py=_pframey;
        im=null;
        loaded=false;
        // Without bforceload, loading waits until the first draw call.
        if(bforceload)load();  
    }
    public void NokiaFlip()
    {
        bNokiaFliped=false;
        bNokiaFlip=true;
        if(loaded)
        NokiaFlipLoad();
    }
    private void NokiaFlipLoad()
    {
      
    }
    public void deLoad()
    {
        im=null;
        if(im2!=null)
        {
            im2=null;
            bNokiaFliped=false;
            bNokiaFlip=true;
            py=py>>1;
        }
        loaded=false;
    }
    public void draw(Graphics g,int x,int y,int param)
    {
        if(!loaded)load();
        if(bNokiaFlip&&!bNokiaFliped)NokiaFlipLoad();
        if(loaded)
        {
            int ddx=0,ddy=0;
            // Checks run in order, so HCENTER overrides RIGHT and VCENTER overrides BOTTOM; with
            // SCREENWIDTH 128 and dx 32, HCENTER gives ddx 48.
            if((param&Graphics.BOTTOM)!=0)ddy=SCREENHEIGHT-dy;
            if((param&Graphics.RIGHT)!=0)ddx=SCREENWIDTH-dx;
            if((param&Graphics.HCENTER)!=0)ddx=(SCREENWIDTH-dx)/2;
            if((param&Graphics.VCENTER)!=0)ddy=(SCREENHEIGHT-dy)/2;
            draw(g,x+ddx,y+ddy);
        }
    }
    public void draw(Graphics g,int x,int y)
    {
        if(!loaded)load();
        if(loaded)
        {  
            {
                if(bNokiaFlip&&!bNokiaFliped)NokiaFlipLoad();
                g.drawImage(im, x, y, 0);
            }
        }
    }
    public void drawFrame(Graphics g,int x,int y,int frame)
    {
        boolean bFlip=false;
        
        if(bNokiaFlip)
        {
            // With the flip flag set, frames at or past half the grid come from im2: px 4 and py 2
            // give fmax 4, so frame 5 becomes frame 1 of im2.
            int fmax=(px*py)>>1;
            if(frame>=fmax)
            {
                bFlip=true;
                frame-=fmax;
            }
        }
        if(!loaded)load();
        if(loaded)
        {
            
            {
                if(bNokiaFlip&&!bNokiaFliped)NokiaFlipLoad();
                // The clip keeps only one frame cell, and the sheet is shifted so that cell lands
                // at x,y: with px 4 and dx 16, frame 6 gives column 2 and row 1, so the sheet is
                // drawn at x-32, y-dy.
                g.setClip(x,y,dx,dy);
                int ix=frame%px;
                if(ix<0)ix=-ix;
                int iy=frame/px;
                ix=x-ix*dx;
                iy=y-iy*dy;
                if(bFlip)g.drawImage(im2, ix, iy, 0);
                else     g.drawImage(im, ix, iy, 0);
            }
        }
    }
    public void drawFrame(Graphics g,int x,int y,int frame,int param)
    {
        if(!loaded)load();
        if(loaded)
        {
            if(bNokiaFlip&&!bNokiaFliped)NokiaFlipLoad();
            int ddx=0,ddy=0;
            if((param&Graphics.BOTTOM)!=0)ddy=SCREENHEIGHT-dy;
            if((param&Graphics.RIGHT)!=0)ddx=SCREENWIDTH-dx;
            if((param&Graphics.HCENTER)!=0)ddx=(SCREENWIDTH-dx)/2;
            if((param&Graphics.VCENTER)!=0)ddy=(SCREENHEIGHT-dy)/2;
            drawFrame(g,x+ddx,y+ddy,frame);
        }
    }
    public boolean load()
    {
        try
        {
            im = Image.createImage(name);     
            wi=im.getWidth();
            he=im.getHeight();
            // Integer division drops leftover pixels: a 50-pixel-wide sheet with px 4 gives dx 12.
            dx=wi/px;
            dy=he/py;
            loaded=true;
        }
        catch(Exception e)
        {
            // Any exception, such as a missing resource, leaves loaded false, so every later draw
            // call tries to load again.
            loaded=false;
        }
        return loaded;
    }
}

package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Print with flowing layout, with a noof traduction in the level/trad.txt file

public class  MultiOutPut{

    static final String sGfx = "/gfx/";

    Image imFont;
    Image2[] I2;

    public int iCharSizeX,iCharSizeY;
    public int iCharSpacingX;
    public int iCharSpacingY;
    int iDrawCharDeltaSizeX = 0,iDrawCharDeltaSizeY = 0;
    public int SCREENWIDTH,SCREENHEIGHT;
    int iSpaceSize = 0;
    int[] iTradSize;
    /**
     * Fixed capacity: loadTrad does not check it, so a language section with more lines overruns
     * sTrad.
     */
    static int MAXNOFTRADS=57;
    public String[] sTrad;
    public String sName;
    int iNofTrads = 0;
    public static String sLanguage=null;

    /**
     * Not read by any code in this class.
     */
    int codes[]={-1,1,-2,6,-3,2,-4,5,-5,-6,-7,-8};

    public MultiOutPut(int ScreenWidth, int ScreenHeight,int ifontsize, int DrawDeltaChar_arg) {

        // assign the size
        SCREENWIDTH=ScreenWidth;
        SCREENHEIGHT=ScreenHeight;
        iDrawCharDeltaSizeX=DrawDeltaChar_arg;

        // init variables
        sTrad = new String[MAXNOFTRADS];
        iTradSize = new int[MAXNOFTRADS];
        I2=new Image2[MAXNOFTRADS];
        for(int i=0; i < MAXNOFTRADS;i++)I2[i]=null;

        // get the language code
        sLanguage = game_2.sLang;
        // The device locale is used only when game_2.sLang is null; it must match a bracketed code
        // in trad.txt.
        if(sLanguage == null) {sLanguage = System.getProperty("microedition.locale");	}
        if(sLanguage == null) {sLanguage = "en";}

        // load the font
        try{
            // If the font is missing only a message is printed, and the size lookups just below
            // then throw on the null image.
            imFont = Image.createImage(sGfx+"RegularFont"+ifontsize+".png");
        }catch (java.io.IOException e){
            System.out.println("Didnt find the font file (.png)");
        }
        // init size and spacing of letter
        iCharSizeX=imFont.getWidth()/13;
        iCharSizeY=imFont.getHeight()/5;
        iCharSpacingX=iCharSizeX+iDrawCharDeltaSizeX;
        iCharSpacingY=iCharSizeY+iDrawCharDeltaSizeY;
        // A space advances about half a character, e.g. spacing 8 gives 5 pixels.
        iSpaceSize = (iCharSpacingX/2)+1;	// used for printing spaces
        // populate sTrad with all in trad.txt, in English when the language has no section
        if (loadTrad() == false) {sLanguage = "en"; loadTrad();}

        boolean bEndsWithChar = false;
        // Pixel width of each line, so alignment in print can place it; the trailing
        // inter-character gap is removed only when the last character is not a space.
        for (int j=0; j<iNofTrads; j++)
        {
            iTradSize[j]=0;
            for (int i=0; i<sTrad[j].length(); i++)
            {
                bEndsWithChar = false;

                if (sTrad[j].charAt(i)==' ')
                {
                    iTradSize[j] += iSpaceSize;
                }
                else
                {
                    bEndsWithChar = true;
                    iTradSize[j] += iCharSpacingX;
                    // print advances 2 more pixels past a capital
                    if ((sTrad[j].charAt(i)>='A')&&(sTrad[j].charAt(i)<='Z')) iTradSize[j] += 2;
                }
            }
            if (bEndsWithChar ==true)
                iTradSize[j] -= iDrawCharDeltaSizeX;
        }
        for (int i = 0;i<iNofTrads;i++){
            // A png whose name equals the translated text replaces that text when printed.
            if(bFileExists(sGfx+sTrad[i]+".png")==true)
            I2[i]=new Image2(sGfx+sTrad[i]+".png",1,1,false);
        }
        System.gc();
    }

    boolean bFileExists(String sFileName)
    {
        InputStream in;

        in = getClass().getResourceAsStream(sFileName);

        if (in==null)
        {
            return false;
        }
        try { in.close(); } catch (IOException e) {}
        return true;
    }
    public void cheatPrint(Graphics g,int start_x,int start_y,String strg_arg)
    {
        print(g,start_x,start_y,strg_arg);
    }

    // free those nasty images !
    public void freeImages()
    {
        for (int i=0; i<iNofTrads; i++)
        if(I2[i]!=null)
        {
            I2[i].deLoad();
        }
        System.gc();
    }

    /////// INTERNAL

    // load the name of all the translation for all the languages
    // and populate sTrad[] and iNofTrads
    boolean loadTrad()
    {
        // Scans byte by byte for "[code]" and then stores every following CR-terminated line until
        // the next '['.
        iNofTrads = 0;
        int maxchar = sLanguage.length();
        byte by[] = new byte[1];
        byte[] byKey = sLanguage.getBytes();	// language code

        InputStream in;
        in = getClass().getResourceAsStream("/level/trad.txt");
        boolean bFound = false;

        String sStrg = "";

        try
        {
            // the end of the file before the language code is found fails the load
            while (bFound == false )
            {
                // find the "["
                if (in.read(by) < 0) throw new IOException();
                if (by[0]=='[')
                {
                    bFound = true;
                    // Only the first maxchar bytes are compared, so "[en" also matches a longer
                    // code starting with "en".
                    for (int i=0; i<maxchar; i++)
                    {
                        in.read(by);
                        // find the lang code
                        if (by[0]!=byKey[i])
                        {
                            bFound = false;
                            i=maxchar;
                        }
                    }
                    // find "]"
                    while (by[0]!=']')
                    {
                        if (in.read(by) < 0) throw new IOException();
                    }
                }
            }

            // now populate sTrad infos
            // finish the line with the "]"
            in.read(by);
            in.read(by);

            while (by[0]!='[')
            {
                in.read(by);		// test for '[' i.e. start of another language
                if (by[0]==13)	// carriage return
                {
                    // Skips the LF and reads the first byte of the next line, so only CR LF
                    // endings split lines correctly.
                    in.read(by);
                    in.read(by);
                    // The section must end with a line break before the next '[', or its last line
                    // is dropped.
                    sTrad[iNofTrads]=sStrg;
                    iNofTrads++;

                    sStrg="";
                }

                if (by[0] != '[')
                sStrg+=(char)by[0];

            }// while
        }
        catch(IOException e)
        {
            System.out.println("ERROR: chargement trad.txt");
            return false;
        }
        finally
        {
            try { in.close(); } catch (IOException e) {}
        }

        return true;
    }

    // print the traduction with LEFT,RIGHT CENTER... ALIGNEMENT
    public void print(Graphics g,int start_x,int start_y,int iTrad,int align)
    {
        int x=0,y=0;

        // first  draw image if defined otherwise do what's under
        if (I2[iTrad]!=null)
        {
            I2[iTrad].draw(g,start_x,start_y,align);
        }
        else
        {
            if ((align & Graphics.RIGHT) != 0)  x = SCREENWIDTH - iTradSize[iTrad];
            if ((align & Graphics.BOTTOM) != 0) y = SCREENHEIGHT - iCharSizeY;
            if ((align & Graphics.HCENTER) != 0)x = (SCREENWIDTH - iTradSize[iTrad])>>1;
            if ((align & Graphics.VCENTER) != 0)y = (SCREENHEIGHT - iCharSizeY)>>1;

            // then call equivalent function with the translation index as argument
            print(g,start_x + x, start_y + y,iTrad);
        }
    }

    // print the translation iTrad at position start_x,start_y
    public void print(Graphics g,int start_x,int start_y,int iTrad)
    {
        // if image defined draw the image
        if (I2[iTrad]!=null)
        {
            I2[iTrad].draw(g,start_x,start_y);
        }
        else
        {
            // then call print with the text to print
            print(g,start_x ,start_y, sTrad[iTrad]);
        }
    }



    // print the channel at position x_arg,y_arg
    void print(Graphics g,int start_x,int start_y,String strg)
    {
        int x1=0;
        int y1=0;

        int x=start_x;
        int y=start_y;

        int i,ivalue;
        int iLength=strg.length();
        boolean bSpace,bUpperCase,bDescender;
        for (i=0; i<iLength; i++)
        {
            ivalue = strg.charAt(i);		// character code

            bSpace = (ivalue==' ');

            bUpperCase = false;
            bDescender = false;
            // Glyph index layout: a-z 0-25, A-Z 26-51, digits 52-61, then '#', '*', '!' mapped to
            // 62-64.
            if ( (ivalue>='a')&&(ivalue<='z')	)
            {
                // Letters with descenders are drawn 3 pixels lower, restored after the glyph.
                if (ivalue=='f')bDescender = true;
                if (ivalue=='g')bDescender = true;
                if (ivalue=='p')bDescender = true;
                if (ivalue=='q')bDescender = true;
                if (ivalue=='y')bDescender = true;
                bUpperCase = false;

                //  input  in1 = 'a' (lower case)
                ivalue=ivalue-'a';			//  ivalue = 'a' - 'a'  = 0

            }
            else if (ivalue=='#')ivalue = '>';
            else if (ivalue=='*')ivalue = '?';
            else if (ivalue=='!')ivalue = '@';
            else
            {
                if  ((ivalue>='A')&&(ivalue<='Z'))
                {
                    ivalue=ivalue-'A'+26;			//  ivalue = 'A' - 'A' + 26 = 26
                    bUpperCase = true;
                }

                else if  ((ivalue>='0')&&(ivalue<='9'))
                {
                    // Character codes '0' to '9' are 48-57, so adding 4 gives 52-61.
                    ivalue=ivalue+4;			//  ivalue = '0' + 4 = 52
                }
            }

            if (bDescender == true)
            {
                y+=3;
            }

            //  make the ivalue be between 0 & 64

            x1=(ivalue%13)*iCharSizeX;
            y1=(ivalue/13)*iCharSizeY;


            // draw the glyph unless it's a space, otherwise only advance the "X"
            if(bSpace==false)
            {
                g.setClip(x,y,iCharSizeX,iCharSizeY);
                g.drawImage(imFont,x-x1,y-y1,0);
                // advance the "X" past the glyph
                if (bUpperCase == true)	x += 2;
                x+=iCharSpacingX;
            }
            else	x += iSpaceSize;			// advance by a space width

            if (bDescender == true) 	y-=3;

        }
    }

    // print the channel at position x_arg,y_arg
    public void printKeyboardChar(Graphics g,int x_arg,int y_arg,char iValue_arg)
    {
        print(g,x_arg,y_arg,""+iValue_arg);
    }

    // print the channel at position x_arg,y_arg
    public void printKeyboardName(Graphics g,int x_arg,int y_arg)
    {
        print(g,x_arg,y_arg,sName);
    }

    // print the value iValue_arg at position x_arg, y_arg with ALIGNEMENT from iAlign
    public void printValue(Graphics g,int start_x,int start_y,int a_ivalue,int align)
    {
        int i=a_ivalue,x=0,y=0;
        int iWidth=iCharSizeX;

        // Width counts one glyph plus a spacing per further digit, e.g. 345 gives iCharSizeX plus
        // 2 spacings; negative values count as one digit.
        while ((i/10)>0)
        {
            i=i/10;
            iWidth+=iCharSpacingX;
        }
        if ((align & Graphics.RIGHT) != 0)  x = SCREENWIDTH - iWidth;
        if ((align & Graphics.BOTTOM) != 0) y = SCREENHEIGHT - iCharSizeY;
        if ((align & Graphics.HCENTER) != 0)x = (SCREENWIDTH - iWidth)>>1;
        if ((align & Graphics.VCENTER) != 0)y = (SCREENHEIGHT - iCharSizeY)>>1;

        cheatPrint(g,start_x + x, start_y + y,""+a_ivalue);
    }

    // print the value iValue_arg at position x_arg, y_arg down and to the right
    public void printValue(Graphics g,int start_x,int start_y,int a_ivalue)
    {
        print(g,start_x ,start_y,""+a_ivalue);
    }
}

package game;

public class Card
{
    final static byte ACTIVE = 0;
    final static byte DEAD = 1;
    final static byte RETURN1 = 2;
    final static byte RETURN2 = 3;
    final static byte XPLODE = 4;				//attention l'état vaut 4 pour xplode
    byte _state;				//etat intéressat avant le flip
    GameScreen _game;
    byte _num;					// numéro unique de la carte == sa position dans le tableau _tab[]
    byte _value;				// valeur de la carte 0 à _maxNumberCard
    int _posX;				    	// position sur l'écran
    int _posY;				    	// position sur l'écran
    byte _col;					// colonne liée a _num
    byte _line;					// ligne liée a _num
    int _cptReturn;
    int _cptXplode;
    boolean      _back;

    //**********************************************************************

    public Card(GameScreen game)
    {
        _game = game;
    }

    //**********************************************************************

    void Level_Init(int num, int level)
    {
        _state = DEAD;				//etat intéressat avant le flip
        _num = (byte)num;			// numéro unique de la carte == sa position dans le tableau _tab[]
		
        // Column and line come from row-major order, e.g. with 5 columns card 7 sits at column 2,
        // line 1.
        _col = (byte)(_num%(_game._nbCol));
        _line = (byte)(_num/(_game._nbCol));
	
        // On levels 0 and 1 the grid uses a taller 30-pixel row pitch starting at 20;
        // otherwise rows are 24 pixels apart from 16.
        if (level <= 1)
        {
            _posX = 3 + 22*_col;
            _posY = 20 + 30*_line;
        }
        else					// NORMAL
        {
            _posX = 3 + 22*_col;
            _posY = 16 + 24*_line;
        }
	}

    //**********************************************************************

    void Update()
    {
		
        // ACTIVE and DEAD have no timed behaviour here, so those states never change on their own.
        switch(_state)
        {
            case RETURN1:		// avant le flip
                _cptReturn++;
                // RETURN1 becomes ACTIVE on the update that takes the counter above 4, counting
                // from whatever value it held.
                if (_cptReturn>4)
                {
                    _state = ACTIVE;
                }
                break;
			
            case RETURN2:		// apreès le flip
                _cptReturn++;
                if (_cptReturn>1)
                {
                    _state = ACTIVE;
                }
                break;
			
            case XPLODE:
                _cptXplode++;
                // The explosion lasts until the counter passes 5, then the card is DEAD.
                if (_cptXplode>5)
                {
                    _state = DEAD;
                }
                break;			
        }
    }
}

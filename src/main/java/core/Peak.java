/*
 * Holds one allele call string, its peak height and an off-ladder flag. The constructor and setter
 * that take a height string parse it with Double.parseDouble, which throws NumberFormatException
 * on non-numeric text. The no-argument constructor leaves the call null and the height at -1.
 */
package core;

public class Peak
{
    private String call = null;
    private double ph   = -1;
    private boolean offLadder = false;
    
    public Peak(String _call, double _ph)
    {
        call = new String(_call);
        ph = _ph;
    }
    
    public Peak(String _call, String _ph)
    {
        call = new String(_call);
        ph = Double.parseDouble(_ph);
    }

    public void setOffLadder(boolean val)
    {
        offLadder = val;
    }

    public boolean isOffLadder()
    {
        return offLadder;
    }

    public Peak()
    {
        
    }
    
    public void setCall(final String _call)
    {
        this.call = new String(_call);
    }
    
    public void setHeight(final double _ph)
    {
        this.ph = _ph;
    }
    
    public void setHeight(final String _ph)
    {
        this.ph = Double.parseDouble(_ph);
    }
    
    public double getHeight()
    {
        return ph;
    }
    
    public String getCall()
    {
        return call;
    }
}

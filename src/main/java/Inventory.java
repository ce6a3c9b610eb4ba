/*
 * Keeps the pet's name, gender, money, grooming, discipline and item counts in memory. The adders
 * accept any sign and apply no bounds.
 */
import java.util.Hashtable;

/**
 * The pet's profile and belongings, kept in memory.
 */
public final class Inventory
{
    /**
     * Item name mapped to an Integer count.
     */
    private Hashtable items = new Hashtable();
    private int money = 0;
    private int grooming = 0;
    private int discipline = 0;
    private String petName = "Panda";
    private int gender = 0;

    public final int getItemCount(String item)
    {
        Integer count = (Integer)items.get(item);
        // An item that was never stored counts as 0.
        return (count == null) ? 0 : count.intValue();
    }

    public final void addMoney(int amount) { money += amount; }
    public final void addGrooming(int amount) { grooming += amount; }

    //Discipline
    public final void adjust(int amount) { discipline += amount; }

    public final String getPetName() { return petName; }

    //0 him, else her
    public final int getGender() { return gender; }
}

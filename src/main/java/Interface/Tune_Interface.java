package Interface;

/**
 * Callback contract reporting a clicked item by its integer position.
 */
public interface Tune_Interface {

    void onTuneClick(int item_pos);
}

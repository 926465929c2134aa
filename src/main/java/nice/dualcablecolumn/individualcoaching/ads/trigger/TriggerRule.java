/*
 * One ad trigger rule, built by TriggerConfig from one entry of the "detail" array.
 */
package nice.dualcablecolumn.individualcoaching.ads.trigger;

import java.util.List;

public class TriggerRule {
    public List<String> platform;
    public List<String> group;
    public String dtype;
    public int priority;
    public int rate;
}

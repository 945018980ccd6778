package com.talbeto.bfffriendshiptest;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Autopromote RULES
 *- start_trigger: count before triggering autopromo
 *- limit_trigger: count after wich no more promo will be shown
 *- chance: one in "chance" to be triggered
 *-      (0 means only if never triggered before)
 *-      (1 to ensure only start_trigger works)
 *- AND/OR logic: the LOGIC on wich both range and trigger are evaluated for the rule
 *- window_count_min + window_count_max: the RANGE in wich the counter must be to be considered active
 *- promo_id: the id of the promo if this rule is triggered
 */

public class AutoPromoManager {

  public static class PromoApp {
    public String promoId = "M000";
    public String language = "EN";
    public String title = "Age of Dynasties: Medieval War";
    public String description = "Sit on the throne and lead your dynasty through the middle ages!";
    public String packageName = "com.example.medievaldynasty";
    public Bitmap image = null;
  }

  public static class PromoRule {
    public String ruleId = "T000";
    public int minCount = 0;
    public int maxCount = 100;
    public int startCount = 0;
    public String logic = "AND";
    public int chance = 1;
    public int limit = 20;
    public String promoId = "M000";
  }

  public static class RuleCounter {
    public String ruleId;
    public int count;
    boolean triggered;
  }

  /**
   * getInstance creates the instance lazily without locking.
   */
  private static AutoPromoManager instance = null;
  private final PromoRule fallbackRule;
  private final List<PromoRule> rules = new ArrayList<>();
  private final PromoApp fallbackPromo;
  private final List<PromoApp> promos = new ArrayList<>();
  /**
   * shouldTrigger adds the entry of a rule id the first time it counts it.
   */
  private List<RuleCounter> ruleCounters = new ArrayList<>();

  private AutoPromoManager() {
    instance = this;
    fallbackPromo = new PromoApp();
    fallbackRule = new PromoRule();
  }

  static public AutoPromoManager getInstance() {
    if (instance == null) {
      instance = new AutoPromoManager();
    }
    return instance;
  }


  /**
   * minCount is inclusive and maxCount exclusive. With the defaults 0 and 100, 99 is in range and
   * 100 is not. An unknown id uses fallbackRule.
   */
  public boolean isWithinRange(int count, String forRule) {
    PromoRule rule = findRule(forRule);
    return (count >= rule.minCount) && (count < rule.maxCount);
  }

  // true if the rule is triggered
  public boolean shouldTrigger(boolean pass, String uuidRule) {
    // Regole generali //
    if (uuidRule.equalsIgnoreCase("T0")) {
      return true;
    }

    PromoRule rule = findRule(uuidRule);

    if (!pass && rule.logic.equalsIgnoreCase("AND")) {
      return false;
    }

    int count = 0;
    boolean triggerConfirmed = false;
    boolean counterFound = false;
    // Every matching counter is incremented, but count keeps the value from before this call.
    for(RuleCounter counter : ruleCounters) {
      if(counter.ruleId.equalsIgnoreCase(uuidRule)) {
        count = counter.count;
        triggerConfirmed = counter.triggered;
        counter.count += 1;
        counterFound = true;
      }
    }

    if(!counterFound) {
      RuleCounter counter = new RuleCounter();
      counter.ruleId = uuidRule;
      counter.count = 1;
      ruleCounters.add(counter);
    }

    // if chance to be triggered is 0 then only if it's first shot
    boolean triggered = (count >= rule.startCount) && (count < rule.limit) && ((rule.chance != 0) || !triggerConfirmed);

    // A chance of N above 1 gives a one-in-N draw. Chance 0 or 1 skips the draw.
    if(triggered && (rule.chance > 1)) {
      triggered = (new Random().nextInt(rule.chance) == 0);
    }

    // or gets triggered even if one of the things is true
    triggered = ((triggered && pass) && rule.logic.equalsIgnoreCase("AND")) || (triggered && rule.logic.equalsIgnoreCase("OR"));

    if(triggered) {
      for(RuleCounter counter : ruleCounters) {
        if(counter.ruleId.equalsIgnoreCase(uuidRule)) {
          counter.triggered = true;
        }
      }
    }

    return triggered;
  }

  /**
   * Tries the exact language first, then "en", then fallbackPromo, so the result is never null.
   */
  public PromoApp findPromo(String uuidPromo, String language) {
      for (PromoApp promo : promos) {
          if (promo.language.equalsIgnoreCase(language) && promo.promoId.equalsIgnoreCase(uuidPromo)) {
              return promo;
          }
      }
      for (PromoApp promo : promos) {
          if (promo.language.equalsIgnoreCase("en") && promo.promoId.equalsIgnoreCase(uuidPromo)) {
              return promo;
          }
      }
      return fallbackPromo;
  }

  public PromoRule findRule(String uuid) {
    for (PromoRule rule : rules) {
      if (rule.ruleId.equalsIgnoreCase(uuid)) {
        return rule;
      }
    }
    return fallbackRule;
  }

  public boolean showPromoIfTriggered(final Activity activity, final int metric, final String uuidRule, final String language, final PromoDialog.PromoListener listener) {
    boolean triggered = shouldTrigger(isWithinRange(metric, uuidRule), uuidRule);
    if(triggered) {
      PromoRule rule = findRule(uuidRule);
      PromoApp promo = findPromo(rule.promoId, language);
      final PromoDialog promoDialog = new PromoDialog(activity, promo, listener);
      promoDialog.show();
    }
    return triggered;
  }

}

// Stand-in for AppLovin MAX SDK: MaxReward, the reward a MAX rewarded ad grants.
package com.applovin.mediation;

/**
 * Has no methods, unlike the SDK's MaxReward, which gives a label and amount.
 */
public interface MaxReward {
}

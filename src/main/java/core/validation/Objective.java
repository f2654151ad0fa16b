package core.validation;

/**
 * Objectives define the meaning of scores reported by the validation indices.
 * Maximize and Minimize can be assigned as objectives. Maximize indicates that
 * higher scores are better and Minimize indicates otherwise. Objectives can
 * also be considered as relative scores, to determine if a score is good or
 * bad.
 */
public enum Objective {

    /**
     * Higher values mean better clustering in more favorable conditions.
     */
    MAXIMIZE,

    /**
     * Lower values mean better clustering in more favorable conditions.
     */
    MINIMIZE
}

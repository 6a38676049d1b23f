package com.zallato.center.animator;

/**
 * A dialog's show or dismiss animation; LoginTask only holds the type.
 */
public abstract class BaseAnimatorSet {
}

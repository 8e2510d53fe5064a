/*
 * Abstract base class declaring no members; it adds nothing beyond Object.
 */
package com.fenrobex.point.app;

public abstract class AppBaseHolder {
}

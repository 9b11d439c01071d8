/*
 * Stand-in for the annotation com.b.a.h, an obfuscated outside annotation (most likely an event-bus
 * "subscribe" marker) that is not served by any reachable registry. Written from its callers: it
 * marks the public one-argument methods that com.vs.base.event.EventBus calls for each message.
 */
package com.b.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface h {
}

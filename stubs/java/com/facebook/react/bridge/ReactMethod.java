// Stand-in for React Native's com.facebook.react.bridge.ReactMethod (the RN engine is native and not served here; no JS engine runs).
// Marks a native module method callable from JS (ReactContext.getJSSide().call finds it).
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}

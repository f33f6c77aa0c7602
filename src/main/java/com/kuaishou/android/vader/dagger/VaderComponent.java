/*
 * Dagger component built from ContextModule and VaderModule. Its only exit is an Assembler, one
 * per component instance.
 */
package com.kuaishou.android.vader.dagger;

import com.kuaishou.android.vader.assembler.Assembler;

import javax.inject.Singleton;

/**
 * The Vader graph. DaggerVaderComponent is its generated implementation.
 */
@Singleton
@dagger.Component(modules = {ContextModule.class, VaderModule.class})
public interface VaderComponent {

    Assembler getAssembler();
}

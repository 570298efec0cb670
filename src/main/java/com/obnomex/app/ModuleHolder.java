/*
 * Empty class that appears only as a parameter of the component builders and component
 * constructors.
 */
package com.obnomex.app;

class ModuleHolder {
}

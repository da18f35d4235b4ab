/*
 * Empty marker interface; it declares no methods, so implementing it adds no behavior.
 */
package com.pb.camera.minterface;

public interface IEquipment {

}

/*
 * Declares an empty helper class in the adapter package with no members.
 */
package com.pb.camera.adapter;

public class CamPicAdapterHelper{

}

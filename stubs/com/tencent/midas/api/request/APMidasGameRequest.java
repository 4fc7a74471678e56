/*
 * Stand-in for the Midas billing SDK, which is not rebuilt here: only the members that the game
 * code calls.
 */
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}

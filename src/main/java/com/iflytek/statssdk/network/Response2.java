/*
 * Holds either the response bytes or the NetworkException of a finished request. A null error is
 * what ResponseDelivery treats as success.
 */
package com.iflytek.statssdk.network;

final class Response2
{
    public byte[] data;
    public NetworkException error;

    public static Response2 ofData(byte[] data)
    {
        return new Response2(data);
    }

    public static Response2 ofError(NetworkException error)
    {
        return new Response2(error);
    }

    private Response2(byte[] data)
    {
        this.data = data;
    }

    private Response2(NetworkException error)
    {
        data = null;
        this.error = error;
    }

}

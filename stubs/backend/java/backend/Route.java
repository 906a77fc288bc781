// Part of the stand-in for the app's own server (backend): one handler of a path.
package backend;

public interface Route {
    Object handle(Req r) throws Exception;
}

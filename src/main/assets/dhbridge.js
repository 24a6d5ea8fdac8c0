/*
 * dhb: the page side of the native bridge (DHBridgeWebView), injected when a page finishes loading.
 *
 * Modules: dhb.define(name, factory) registers a module; factory(exports) fills exports once, on the
 * first dhb.require(name), which returns those exports. A plugin script defines its module, e.g.
 *   dhb.define('dhb/plugin/file', function (exports) { exports.notify = function (status, data) { ... }; });
 * Native answers a plugin by evaluating
 *   var handle = dhb.require('dhb/plugin/file'); handle.notify('200','<encoded JSON>');
 * where text is URL-encoded (decode it with decodeURIComponent).
 * Plugin scripts are joined into one line by the native side: no // comments in them.
 *
 * Native calls go through the interface object window.dhbNative:
 *   dhb.callPlugin(plugin, method, data)   calls public method(String) of the plugin named
 *                                          faceTakeScan, file or imagePicker; data may be an object
 *                                          (sent as JSON); returns the method's String value, if any
 *   dhb.callHandler(name, data)            a sync handler: returns its String value
 *   dhb.callAsyncHandler(name, data, cb)   an async handler: cb(data, error) later, both decoded
 */
(function () {
    if (window.dhb) {
        return;
    }
    var modules = {};
    var callbacks = {};
    var nextId = 1;

    function text(data) {
        if (data === undefined || data === null) {
            return null;
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function decode(s) {
        return s === null || s === undefined ? s : decodeURIComponent(s);
    }

    window.dhb = {
        define: function (name, factory) {
            modules[name] = { factory: factory, exports: null };
        },
        require: function (name) {
            var m = modules[name];
            if (!m) {
                throw new Error('dhb: no module ' + name);
            }
            if (!m.exports) {
                m.exports = {};
                m.factory(m.exports);
            }
            return m.exports;
        },
        callPlugin: function (plugin, method, data) {
            return window.dhbNative.callPlugin(plugin, method, text(data));
        },
        callHandler: function (name, data) {
            return window.dhbNative.callHandler(name, text(data), null);
        },
        callAsyncHandler: function (name, data, cb) {
            var id = 'cb' + (nextId++);
            if (cb) {
                callbacks[id] = cb;
            }
            window.dhbNative.callHandler(name, text(data), id);
        },
        _answer: function (id, data, error) {
            var cb = callbacks[id];
            delete callbacks[id];
            if (cb) {
                cb(decode(data), decode(error));
            }
        }
    };
})();

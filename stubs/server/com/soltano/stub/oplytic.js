// Stand-in for the Oplytic server's page script, which BackendStub serves for lib/sdk-1.0.5.min.js
// (the inbox) and opl/opl-1.0.5.min.js (the in-app message). It reads the appId and token of its
// own script tag. In InboxMode "Always" it lists the app's campaigns from the server; otherwise it
// tells the activity that it is ready (oplyticad://done?) and shows what opl.showInAppMessage is
// handed. Each list ends with a Close link that the activity answers.
(function () {
    var tag = document.currentScript;
    var base = tag.src.replace(/[^\/]+\/[^\/]+$/, "");

    function show(items, scheme) {
        var list = document.createElement("div");
        items.forEach(function (item) {
            var title = document.createElement("h3");
            title.textContent = item.name || item.subject;
            var text = document.createElement("div");
            if (item.html)
                text.innerHTML = item.html;
            else
                text.textContent = item.message;
            list.appendChild(title);
            list.appendChild(text);
        });
        var close = document.createElement("a");
        close.href = scheme + "://close?";
        close.textContent = "Close";
        list.appendChild(close);
        document.body.appendChild(list);
    }

    window.opl = {
        showInAppMessage: function (message) {
            show(JSON.parse(decodeURIComponent(message)).inboxMessages || [], "oplyticad");
        }
    };

    window.addEventListener("load", function () {
        if (tag.getAttribute("InboxMode") !== "Always") {
            location.href = "oplyticad://done?";
            return;
        }
        var request = new XMLHttpRequest();
        request.open("GET", base + "campaigns?appid=" + encodeURIComponent(tag.getAttribute("appId"))
                + "&token=" + encodeURIComponent(tag.getAttribute("token")));
        request.onload = function () {
            show(request.status == 200 ? JSON.parse(request.responseText).campaigns : [], "oplyticinbox");
        };
        request.send();
    });
})();

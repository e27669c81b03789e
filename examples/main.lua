-- Example: prints every event with its fields, calls the player and appsFlyer libraries and the
-- two plugins. baseUrl is the address of the example server.

local function printEvent(event)
    local fields = {}
    for key, value in pairs(event) do
        fields[#fields + 1] = key .. "=" .. tostring(value)
    end
    table.sort(fields)
    print("event: " .. table.concat(fields, ", "))
end

Runtime:addEventListener("system", function(event)
    printEvent(event)
    if player then
        player.onSystemEvent(event.type)
    end
end)

-- Plays the example DASH stream once the view is there (the ExoPlayer view, where Widevine is
-- present); the licence server refuses every key request.
local params = '{"title": "Przykład", "isLive": false, "agerating": 12, "capIntervalSeconds": 30, '
    .. '"isCap": true, "inActivitySeconds": 0, '
    .. '"audioTracksSS": [{"name": "pol", "displayName": "Polski"}, {"name": "eng", "displayName": "Angielski"}], '
    .. '"captionsTracksSS": [{"name": "pol", "displayName": "Polskie"}]}'

if player then
    player.listen(function(event)
        printEvent(event)
        if event.name == "player" and event.type == "created" then
            player.play(baseUrl .. "exo/vod.mpd", baseUrl .. "licence", "", params)
        elseif event.name == "player" and event.type == "ready" then
            player.updateTitle("Przykład: gotowy")
        end
    end)
    player.createView("{}")
end

if appsFlyer then
    appsFlyer.startAppsFlyer("example-dev-key")
    appsFlyer.sendEvent("view", "main")
end

print("server: " .. tostring(baseUrl))
print("rooted: " .. tostring(require("plugin.isRooted").check()))
require("plugin.shareSheet").share("Obejrzyj ten film")
